/*
 * Runs a vertical shooter on an MIDP Canvas. It moves, animates and draws the player ship, and
 * draws the HUD health bar and the boss bar. It plays enemy explosions, applies pickups and bombs,
 * fires straight and homing volleys, and takes damage. All methods share the instance state: x and
 * y for the ship, combo as health up to maxHP, and score as the size of the last hit. ammo gives a
 * blinking period in which the ship can't be hurt. isChase is false once the ship is dead. willFly
 * starts the fly-out that ends in setState. Drawing uses the Graphics anchor values 3
 * (HCENTER|VCENTER) and 17 (HCENTER|TOP).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Game extends Canvas implements Runnable {

    public byte[] data;
    public boolean running = true;
    public Player stream;
    /**
     * Default canvas size. Movement clamps to these, and paintHud shifts the boss bar by
     * screenWidth - 240, which is 0 at this width.
     */
    private static short screenWidth = 240;
    private static short screenHeight = 320;
    private Boss hero;
    private int gameTimer;
    private int flyTimer;
    public static byte[] paramBytes = {6, 8};
    /**
     * Ship images by index: 0 level, 1 banked (mirrored for right), 2 and 3 hit poses, 4 drawn 50
     * px below the body before it.
     */
    private static Image[] buttonImages = new Image[5];
    /**
     * Indices 0 and 1 are the two alternating engine flame frames, and 2 is the overlay drawn
     * while isPause is set.
     */
    private static Image[] digitImages = new Image[3];
    private boolean isPause;
    private int shootDelta;
    /**
     * Indices 0 and 1 alternate every two gameTimer ticks; 2 to 4 are picked by buttonIndex.
     */
    private static Image[] bonusImages = new Image[5];
    private int ammoType;
    private int ammo2;
    Sprite firstPowerSprite;
    Sprite secondPowerSprite;
    Sprite thirdPowerSprite;
    private int powerPhase;
    /**
     * Only index 0 is drawn here, in place of the ship while powerActive and btnPressed[1] are
     * both set.
     */
    private static Image[] powerImages = new Image[7];
    private boolean powerActive;
    private short powerX;
    private short powerY;
    private byte powerFrame;
    private byte powerTick;
    /**
     * HUD sheet that drawClippedImage cuts regions from: bar frame, bar fills, bonus icons and the
     * boss bar frame.
     */
    private static Image styleB;
    /**
     * Horizontal strip of 11 equal cells: cells 0 to 9 are digits, and cell 10 is drawn after the
     * number.
     */
    private static Image styleA;
    private int powerTimer;
    /**
     * Indexed by level (0 to 2) in activatePower. Any true entry blocks another activation and
     * hides the level-0 overlay.
     */
    private boolean[] btnPressed;
    private int x;
    private int y;
    private int flySpeed;
    /**
     * Player health, drawn as the bar fill. upgrade(3) adds 500 up to maxHP and takeDamage
     * subtracts from it.
     */
    private int combo;
    private int maxHP;
    /**
     * Damage taken by the last hit. It is drawn as a trailing segment past combo and shrinks by 5
     * on each HUD paint.
     */
    private int score;
    private int engineLevel;
    /**
     * Hit flash: while set, the hit pose and hitSprite are drawn, and bossCount counts the frames
     * down to clear it.
     */
    private boolean bossSleep;
    private int bossCount;
    private int hitX;
    private int hitY;
    /**
     * False once health reaches 0. paintCharacter then plays the death animation, and input and
     * power activation are ignored.
     */
    private boolean isChase;
    private int deathStage;
    private int speed;
    /**
     * While positive the ship is drawn only when ammo % 3 == 0, giving a blink, and takeDamage
     * does nothing.
     */
    private int ammo;
    private int respawnCount;
    private int bonusC;
    private int level;
    /**
     * Level-0 overlay step, 0 to 4. upgrade(0) raises it by one, and death resets it to 1.
     */
    private int buttonIndex;
    /**
     * Shot pool of 40 slots. It is cleared on every frame while the ship is dead.
     */
    private boolean[] shotActive;
    private int[] shotTypes;
    /**
     * Per-shot homing targets. Entry k is reused as the start and fallback for shot k+1, so a
     * volley can hold up to 8.
     */
    private int[] targetIndices;
    private int ammoCount;
    private boolean isUp;
    private boolean isDown;
    private boolean isLeft;
    private boolean isRight;
    /**
     * Rows are enemy types and columns are frames. Explosions use columns 2 to 5.
     */
    private static Image[][] enemyImages = new Image[60][7];
    private boolean[] enemyAlive;
    private int[] enemyTypes;
    private int[] enemyX;
    private int[] enemyY;
    private boolean[] enemyExploding;
    private byte[] explosionFrames;
    Sprite[] enemySprites;
    Sprite hitSprite;
    Sprite deathSprite;
    Sprite spareSprite;
    private int[] aimVector;
    /**
     * Remaining steps of a dodge. The sign gives the direction, and while either is non-zero
     * direction input is ignored.
     */
    private int shiftX;
    private int shiftY;
    private byte song;
    Sprite introSprite;
    private boolean introDisplay;
    private byte introFrame;
    private boolean bossWarning;
    private boolean willFly;
    private boolean[] powerHits;
    Sprite firstSprite;
    Sprite secondSprite;
    Sprite thirdSprite;
    Sprite fourthSprite;
    byte aniTime;
    /**
     * Engine flame x offsets as [engineLevel][pose][flame], where pose 0 is left bank, 1 is right
     * bank and 2 is level.
     */
    byte[][][] pStatus;
    /**
     * Engine flame y offset for each engineLevel, shared by both flames and all poses.
     */
    byte[] mo;
    /**
     * Frames spent blinking the empty boss bar. After 12, uSp fills toward maxUSp.
     */
    int fillTime;
    int uSp;
    int maxUSp;


    // 更新角色状态
    private void updateDying() {
        if (!this.willFly) {
            return;
        }
        // The timer drops 2 per call. For example, from 60 the ship sinks for 5 calls, then climbs
        // for 25.
        if (this.flyTimer > 0) {
            this.flyTimer -= 2;
        }
        // Sinks toward the bottom by a tenth of the gap. At y 300 that is 2 px; the gap stays at
        // least 10 until the clamp at 310, so each step is at least 1 px.
        if (this.flyTimer >= 50) {
            if (this.y >= screenHeight - 10) {
                this.y = screenHeight - 10;
            } else {
                this.y += (screenHeight - this.y) / 10;
            }
        }
        // Climbs faster as the timer falls: 48 gives 2 px, 46 gives 4 px, and 0 would give 50 px.
        if (this.flyTimer < 50 && this.y + 10 > 0) {
            this.y -= 50 - this.flyTimer;
        }
        // Ends the fly-out when the timer runs out or the ship is fully above the top edge. The
        // next state depends on whether song is below 24.
        if (this.flyTimer <= 0 || this.y + 10 < 0) {
            if (this.song < 24) {
                setState(7);
            } else {
                setState(8);
            }
        }
    }

    // 绘制主角信息
    private void paintCharacter(Graphics graphics) {
        // Dead: no shots may stay alive. Stage 0 plays deathSprite; once it finishes, deathStage
        // moves on and the next frames go to respawn.
        if (!this.isChase) {
            for (int i = 0; i < 40; i++) {
                this.shotActive[i] = false;
            }
            if (this.deathStage >= 1) {
                if (this.respawnCount > 0) {
                    respawnPlayer();
                }
                return;
            }
            // Only the first explosion frame has the ship drawn beneath it, so the ship vanishes
            // once the explosion has started.
            if (this.deathSprite.getFrame() < 1) {
                drawImage(graphics, buttonImages[4], this.x, this.y + 50, 3);
                drawImage(graphics, buttonImages[0], this.x, this.y, 3);
            }
            this.deathSprite.setPosition(this.x, this.y);
            this.deathSprite.setAction(0);
            this.deathSprite.advance(0, 0);
            this.deathSprite.paint(graphics);
            if (this.deathSprite.isFinished()) {
                this.deathStage++;
            }
            return;
        }
        // The intro overlay shows only in song 1, before introDisplay is set, and once
        // updateMovement has parked the ship at exactly half the height (160 at 320).
        if (this.song == 1 && !this.introDisplay && this.y == screenHeight / 2) {
            if (this.introFrame < 18) {
                this.introSprite.paintFrame(graphics, this.introFrame);
            }
            drawSoftKeys(graphics, "", "跳过");
        }
        // The level-0 overlay is hidden while any power is in use or the ship is flying out.
        // During a boss warning it shows only after hero.phase passes 1.
        if (this.level == 0 && !this.btnPressed[0] && !this.btnPressed[1] && !this.btnPressed[2] && !this.willFly
                && (!(this.bossWarning) || (this.bossWarning && this.hero.phase > 1))) {
            switch (this.buttonIndex) {
                case 1:
                    drawImage(graphics, bonusImages[0 + this.gameTimer % 4 / 2], this.x + 4, this.y - 30, 3);
                    break;
                case 2:
                    drawImage(graphics, bonusImages[2], this.x, this.y - 22 + 3, 3);
                    break;
                case 3:
                    drawImage(graphics, bonusImages[3], this.x, this.y - 25 + 10, 3);
                    break;
                case 4:
                    drawImage(graphics, bonusImages[4], this.x, this.y - 28 + 16, 3);
                    break;
                default:
                    break;
            }
        }
        // This power replaces the ship sprite entirely for the frame, with no flames or shadow.
        if (this.powerActive && this.btnPressed[1]) {
            drawImage(graphics, powerImages[0], this.x, this.y, 3);
            return;
        }
        // Blink branch. When ammo > 0 and not a multiple of 3, nothing is drawn and aniTime does
        // not advance.
        if (this.ammo > 0 && this.ammo % 3 == 0) {
            if (this.isLeft) {
                drawImage(graphics, buttonImages[4], this.x, this.y + 50, 3);
                drawImage(graphics, buttonImages[1], this.x, this.y, 3);
                // Flames change every two aniTime ticks: values 0 and 1 use frame 0, and 2 and 3
                // use frame 1.
                if (this.aniTime % 4 <= 1) {
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][0][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][0][1], this.y + this.mo[this.engineLevel], 17);
                } else {
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][0][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][0][1], this.y + this.mo[this.engineLevel], 17);
                }
            } else if (this.isRight) {
                drawImage(graphics, buttonImages[4], this.x, this.y + 50, 3);
                // 需要进行镜像再传入drawImage进行绘制
                drawImageRegion(graphics, buttonImages[1], 0, 0,
                        buttonImages[1].getWidth(), buttonImages[1].getHeight(), this.x, this.y, 2, 3);
                if (this.aniTime % 4 <= 1) {
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][1][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][1][1], this.y + this.mo[this.engineLevel], 17);
                } else {
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][1][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][1][1], this.y + this.mo[this.engineLevel], 17);
                }
            } else {
                drawImage(graphics, buttonImages[4], this.x, this.y + 50, 3);
                drawImage(graphics, buttonImages[0], this.x, this.y, 3);
                if (this.aniTime % 4 <= 1) {
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][2][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][2][1], this.y + this.mo[this.engineLevel], 17);
                } else {
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][2][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][2][1], this.y + this.mo[this.engineLevel], 17);
                }
            }
            // aniTime wraps from 99 to 0. Since 100 is a multiple of 4, the flame rhythm has no
            // jump at the wrap.
            this.aniTime++;
            if (this.aniTime > 99) {
                this.aniTime = 0;
            }
        } else if (this.ammo <= 0) {
            if (this.isLeft) {
                // The flash lasts bossCount frames, counted down here while it is drawn. hitSprite
                // is drawn at the stored hit point, not at the ship.
                if (this.bossSleep) {
                    drawImage(graphics, buttonImages[4], this.x, this.y + 50, 3);
                    drawImage(graphics, buttonImages[2], this.x, this.y, 3);
                    this.bossCount--;
                    if (this.bossCount <= 0) {
                        this.bossSleep = false;
                    }
                    this.hitSprite.setPosition(this.hitX, this.hitY);
                    this.hitSprite.setAction(2);
                    this.hitSprite.advance(0, 0);
                    this.hitSprite.paint(graphics);
                } else {
                    drawImage(graphics, buttonImages[4], this.x, this.y + 50, 3);
                    drawImage(graphics, buttonImages[1], this.x, this.y, 3);
                }
                if (this.aniTime % 4 <= 1) {
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][0][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][0][1], this.y + this.mo[this.engineLevel], 17);
                } else {
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][0][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][0][1], this.y + this.mo[this.engineLevel], 17);
                }
            } else if (this.isRight) {
                if (this.bossSleep) {
                    drawImage(graphics, buttonImages[4], this.x, this.y + 50, 3);
                    // 需要进行镜像再传入drawImage进行绘制
                    drawImageRegion(graphics, buttonImages[2], 0, 0,
                            buttonImages[2].getWidth(), buttonImages[2].getHeight(), this.x, this.y, 2, 3);
                    this.bossCount--;
                    if (this.bossCount <= 0) {
                        this.bossSleep = false;
                    }
                    this.hitSprite.setPosition(this.hitX, this.hitY);
                    this.hitSprite.setAction(2);
                    this.hitSprite.advance(0, 0);
                    this.hitSprite.paint(graphics);
                } else {
                    drawImage(graphics, buttonImages[4], this.x, this.y + 50, 3);
                    // 需要进行镜像再传入drawImage进行绘制
                    drawImageRegion(graphics, buttonImages[1], 0, 0,
                            buttonImages[1].getWidth(), buttonImages[1].getHeight(), this.x, this.y, 2, 3);
                }

                if (this.aniTime % 4 <= 1) {
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][1][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][1][1], this.y + this.mo[this.engineLevel], 17);
                } else {
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][1][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][1][1], this.y + this.mo[this.engineLevel], 17);
                }
            } else {
                if (this.bossSleep) {
                    drawImage(graphics, buttonImages[4], this.x, this.y + 50, 3);
                    drawImage(graphics, buttonImages[3], this.x, this.y, 3);
                    this.bossCount--;
                    if (this.bossCount <= 0) {
                        this.bossSleep = false;
                    }
                    this.hitSprite.setPosition(this.hitX, this.hitY);
                    this.hitSprite.setAction(2);
                    this.hitSprite.advance(0, 0);
                    this.hitSprite.paint(graphics);
                } else {
                    drawImage(graphics, buttonImages[4], this.x, this.y + 50, 3);
                    drawImage(graphics, buttonImages[0], this.x, this.y, 3);
                }
                if (this.aniTime % 4 <= 1) {
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][2][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[0], this.x + this.pStatus[this.engineLevel][2][1], this.y + this.mo[this.engineLevel], 17);
                } else {
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][2][0], this.y + this.mo[this.engineLevel], 17);
                    drawImage(graphics, digitImages[1], this.x + this.pStatus[this.engineLevel][2][1], this.y + this.mo[this.engineLevel], 17);
                }
            }
            // The overlay stays for shootDelta frames, counted down only while this branch is
            // drawn.
            if (this.isPause) {
                drawImage(graphics, digitImages[2], this.x, this.y + 6, 3);
                this.shootDelta--;
                if (this.shootDelta <= 0) {
                    this.isPause = false;
                }
            }
            this.aniTime++;

            if (this.aniTime > 99) {
                this.aniTime = 0;
            }
        }
    }

    // 更新移动
    private void updateMovement() {
        //向上滚屏
        if (this.speed > 0) {
            // Scripted move while speed > 0; input is skipped by the return below. In song 1 the
            // ship hovers around three quarters height during the intro, then settles at
            // mid-height. Other songs just fly it up 4 px per frame.
            if (this.song == 1) {
                if (this.introDisplay) {
                    if (this.y > screenHeight / 4 * 3) {
                        this.y -= 4;
                    } else {
                        this.y += 4;
                    }
                } else {
                    if (this.y > screenHeight / 2) {
                        this.y -= 4;
                    } else {
                        this.y = (screenHeight / 2);
                    }
                }
            } else {
                this.y -= 4;
            }
            return;
        }

        // Dead or flying out: player input has no effect.
        if (!this.isChase || this.speed > 0 || this.willFly) {
            return;
        }
        //上下左右
        if (this.shiftX == 0 && this.shiftY == 0) {
            if (this.isUp) {
                if (this.y <= 10) {
                    this.y = 10;
                } else {
                    this.y -= this.flySpeed;
                }
            }
            if (this.isDown) {
                if (this.y >= screenHeight - 10) {
                    this.y = screenHeight - 10;
                } else {
                    this.y += this.flySpeed;
                }
            }
            if (this.isLeft) {
                if (this.x <= 7) {
                    this.x = 7;
                } else {
                    this.x -= this.flySpeed;
                }
            }
            if (this.isRight) {
                if (this.x >= screenWidth - 7) {
                    this.x = screenWidth - 7;
                } else {
                    this.x += this.flySpeed;
                }
            }
        }
        //左右横移动画
        if (this.shiftX != 0) {
            //向右横移
            if (this.shiftX > 0) {
                this.shiftX--;
                this.x += 6;
                if (this.x >= screenWidth - 7) {
                    this.x = screenWidth - 7;
                }
            }
            //向左横移
            if (this.shiftX < 0) {
                this.shiftX++;
                this.x -= 6;
                if (this.x <= 7) {
                    this.x = 7;
                }
            }
        }
        //上下横移动画
        if (this.shiftY != 0) {
            // A bob, not a straight slide. From shiftY 8 the remaining counts 4 and 0 move up 6
            // and the other six move down 6, for a net 24 px down.
            if (this.shiftY > 0) {
                this.shiftY--;
                if (this.shiftY % 4 == 0) {
                    this.y = this.y - 6;
                } else {
                    this.y = this.y + 6;
                }

                if (this.y >= screenHeight - 10) {
                    this.y = screenHeight - 10;
                }

            }
            // Mirror of the case above: with shiftY at -8 the ship ends 24 px higher, clamped at
            // 10.
            if (this.shiftY < 0) {
                this.shiftY++;
                if (-this.shiftY % 4 == 0) {
                    this.y = this.y + 6;
                } else {
                    this.y = this.y - 6;
                }

                if (this.y <= 10) {
                    this.y = 10;
                }

            }
        }
    }

    private void paintHud(Graphics graphics) {
        int offset = screenWidth - 240;
        //血条头尾
        this.drawClippedImage(graphics, styleB, 0, 16, 125, 32, 0, 0);
        //血条
        this.drawClippedImage(graphics, styleB, 105, 0, ((this.combo + this.score) * 105) / this.maxHP, 16, 10, 3);
        this.drawClippedImage(graphics, styleB, 0, 0, (this.combo * 105) / this.maxHP, 16, 10, 3);
        // The numeric readout is health divided by 25, so 600 shows as 24.
        paintNumber(graphics, this.combo / 25, 20, 8);
        // The decay means the trailing segment closes in on the fill over a few frames after each
        // hit.
        this.score -= 5;
        if (this.score <= 0) {
            this.score = 0;
        }
        // One icon per stored bomb, 10 px apart from x 52. upgrade caps the count at 5.
        for (int i = 0; i < this.bonusC; i++) {
            this.drawClippedImage(graphics, styleB, 187, 16, 9, 9, 52 + i * 10, 13);
        }
        if (this.bossWarning) {
            this.hero.iconSprite.setPosition(screenWidth - 36, screenHeight - 34);
            this.hero.iconSprite.setAction(0);
            this.hero.iconSprite.advance(0, 0);
            this.hero.iconSprite.paint(graphics);

            // The boss bar blinks empty for 12 paints, then fills by 4 per paint. Width is uSp *
            // 203 / maxUSp, so it reaches 203 px.
            if (this.hero.phase <= 1) {
                if (this.fillTime < 12) {
                    if (this.gameTimer % 4 < 2) {
                        drawClippedImage(graphics, styleB, 5, 48, 205, 5, 35 + offset, screenHeight - 7);
                    }
                    this.fillTime++;
                } else {
                    drawClippedImage(graphics, styleB, 5, 48, 205, 5, 35 + offset, screenHeight - 7);
                    if (this.uSp < this.maxUSp) {
                        this.uSp += 4;
                    } else {
                        this.uSp = this.maxUSp;
                    }
                    graphics.setColor(255, 228, 0);    //star fill    yellow
                    graphics.fillRect(36 + offset, screenHeight - 6, this.uSp * 203 / this.maxUSp, 2);
                    //水平黄线上白色
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(36 + offset, screenHeight - 6, this.uSp * 203 / this.maxUSp, 1);
                }
            } else {
                drawClippedImage(graphics, styleB, 5, 48, 205, 5, 35 + offset, screenHeight - 7);
                // In song 20 the drawn boss bar never drops below a 1/40 share. With maxHp 4000
                // the floor is 100 HP, or 5 px.
                if (this.song == 20) {
                    if (this.hero.hp < this.hero.maxHp / 40) {
                        graphics.setColor(255, 228, 0);    //star fill    yellow
                        graphics.fillRect(36 + offset, screenHeight - 6, this.hero.maxHp / 40 * 203 / this.hero.maxHp, 2);
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(36 + offset, screenHeight - 6, this.hero.maxHp / 40 * 203 / this.hero.maxHp, 1);
                    } else {
                        graphics.setColor(255, 228, 0);    //star fill    yellow
                        graphics.fillRect(36 + offset, screenHeight - 6, this.hero.hp * 203 / this.hero.maxHp, 2);
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(36 + offset, screenHeight - 6, this.hero.hp * 203 / this.hero.maxHp, 1);
                    }
                } else {
                    graphics.setColor(255, 228, 0);    //star fill    yellow
                    graphics.fillRect(36 + offset, screenHeight - 6, this.hero.hp * 203 / this.hero.maxHp, 2);
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(36 + offset, screenHeight - 6, this.hero.hp * 203 / this.hero.maxHp, 1);
                }
            }
        }
    }

    /**
     * Draws digits from right to left, each one cell width to the left of the previous. For
     * example, 347 puts 7 at x, 4 one cell left and 3 two cells left. Zero still draws one 0,
     * because the loop body runs before the num == 0 check.
     */
    private static void paintNumber(Graphics graphics, int num, int x, int y) {
        int dig;
        int length = 0;
        while ((dig = num % 10) >= 0) {
            drawClippedImage(graphics, styleA, styleA.getWidth() * dig / 11, 0, styleA.getWidth() / 11, styleA.getHeight(), x - (styleA.getWidth() / 11) * length, y);
            length++;
            num /= 10;
            if (num == 0) {
                break;
            }
        }
        // Cell 10 is always drawn 8 px right of the ones digit.
        drawClippedImage(graphics, styleA, styleA.getWidth() * 10 / 11, 0, styleA.getWidth() / 11, styleA.getHeight(), x + 8, y);
    }

    /**
     * Returns true on the frame when an enemy's explosion ends or its sprite animation completes;
     * the sprite is reset in that case.
     */
    private boolean paintEnemy(Graphics graphics, int offsetX, int offsetY, int index) {
        boolean touched = false;
        if (this.enemyExploding[index]) {
            // Types 31 to 38 reuse the image rows of types 21 to 28.
            if (this.enemyTypes[index] >= 31 && this.enemyTypes[index] <= 38) {
                // 绘制敌机图片
                drawImage(graphics, enemyImages[this.enemyTypes[index] - 10][2 + this.explosionFrames[index]], offsetX, offsetY, 3);
            } else {
                // 绘制敌机图片
                drawImage(graphics, enemyImages[this.enemyTypes[index]][2 + this.explosionFrames[index]], offsetX, offsetY, 3);
            }

            //change explosion image
            if (this.explosionFrames[index] == 0) {
                // The first explosion frame is held until gameTimer is a multiple of 6. Later
                // frames advance every 3 ticks, and reaching 4 ends the explosion, so columns 2 to
                // 5 are shown.
                if (this.gameTimer % 6 == 0) {
                    this.explosionFrames[index]++;
                }
            } else if (this.gameTimer % 3 == 0) {
                this.explosionFrames[index]++;
                if (this.explosionFrames[index] == 4) {
                    this.enemyExploding[index] = false;
                    this.explosionFrames[index] = 0;
                    touched = true;
                }
            }
        } else {
            this.enemySprites[index].setPosition(offsetX, offsetY);
            this.enemySprites[index].setAction(0);
            this.enemySprites[index].advance(0, 0);
            this.enemySprites[index].paint(graphics);
            if (this.enemySprites[index].isFinished()) {
                this.enemySprites[index].reset();
                touched = true;
            }
        }
        return touched;
    }

    /**
     * Applies pickup kind 0 to 4. Kinds 1 and 2 are exclusive weapon lines: taking one resets the
     * other to 0, so switching lines starts again at level 1.
     */
    private void upgrade(int index) {
        switch (index) {
            case 0:
                if (this.buttonIndex < 4) {
                    this.buttonIndex++;
                }
                break;
            case 1:
                this.ammo2 = 0;
                if (this.ammoType < 4) {
                    this.ammoType++;
                }
                break;
            case 2:
                this.ammoType = 0;
                if (this.ammo2 < 4) {
                    this.ammo2++;
                }
                break;
            case 3:
                this.combo += 500;
                // A heal of 500 is capped at maxHP, so at 800 of 1000 the result is 1000.
                if (this.combo >= this.maxHP) {
                    this.combo = this.maxHP;
                }
                break;
            case 4:
                if (this.bonusC < 5) {
                    this.bonusC++;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Levels outside 0 to 2 keep whatever colour the Graphics already holds for the fill.
     */
    private void paintBackground(Graphics graphics) {
        switch (this.level) {
            case 0:
                graphics.setColor(205, 243, 250);    //BG blue    LIGHT CYAN
                break;
            case 1:
                graphics.setColor(207, 255, 172);    //BG green
                break;
            case 2:
                graphics.setColor(252, 241, 143);    //BG yellow
                break;
            default:
                break;
        }

        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffffff);    //restore
    }

    /**
     * The power is chosen by level. It needs a stored bomb, a live ship and no power in use, and
     * it spends one bomb.
     */
    private void activatePower() {
        if (this.bonusC > 0 && this.isChase && !this.btnPressed[0] && !this.btnPressed[1] && !this.btnPressed[2] && !this.powerActive) {
            this.powerTimer = 0;
            this.powerActive = false;
            this.bonusC--;
            this.btnPressed[this.level] = true;
            switch (this.level) {
                case 0:
                    spawnEntity(3, 0, -3, this.x, this.y - 90);
                    // Removes every active shot of type 0 from the pool.
                    for (int i = 0; i < 40; i++) {
                        if (this.shotTypes[i] == 0 && this.shotActive[i]) {
                            this.shotActive[i] = false;
                        }
                    }
                    this.firstPowerSprite.reset();
                    this.firstPowerSprite.setPosition(this.x, this.y + 5);
                    break;
                case 1:
                    this.powerPhase = 1;
                    spawnEntity(4, 0, 0, this.x, this.y - 90);
                    this.secondPowerSprite.setMode((byte) 0);
                    this.secondPowerSprite.setMode((byte) 1);
                    this.secondPowerSprite.setPosition(this.x, this.y + 25);
                    break;
                case 2:
                    this.thirdPowerSprite.setAction(0);
                    this.thirdPowerSprite.reset();
                    this.powerX = (short) this.x;
                    this.powerY = (short) this.y;
                    this.powerPhase = 0;
                    this.powerFrame = 0;
                    this.powerTick = 0;
                    // Clears hit flags for 80 slots so the power can strike each target once
                    // again.
                    for (int i = 0; i < 80; i++) {
                        this.powerHits[i] = false;
                    }
                    // Spawns at two fifths of the width (96 at 240), 150 px below the bottom edge.
                    spawnEntity(5, 0, 0, (int) (screenWidth / 5) * 2, screenHeight + 150);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One volley per call. ammoType adds 2 to 5 straight shots of type 10 in a V, and ammo2 adds
     * 2, 4, 6 or 8 homing shots of type 11. Both lines can fire in one call, though upgrade keeps
     * only one above 0.
     */
    private void fireWeapons() {
        if (this.ammoType > 0) {
            switch (this.ammoType) {
                case 1:
                    spawnEntity(10, 0, -30, this.x - 10, this.y + 30);
                    spawnEntity(10, 0, -30, this.x + 10, this.y + 30);
                    this.ammoCount = 10;
                    break;
                case 2:
                    spawnEntity(10, 0, -30, this.x - 15, this.y + 30);
                    spawnEntity(10, 0, -30, this.x, this.y + 20);
                    spawnEntity(10, 0, -30, this.x + 15, this.y + 30);
                    this.ammoCount = 10;
                    break;
                case 3:
                    spawnEntity(10, 0, -30, this.x - 20, this.y + 30);
                    spawnEntity(10, 0, -30, this.x - 10, this.y + 20);
                    spawnEntity(10, 0, -30, this.x + 10, this.y + 20);
                    spawnEntity(10, 0, -30, this.x + 20, this.y + 30);
                    this.ammoCount = 10;
                    break;
                case 4:
                    spawnEntity(10, 0, -30, this.x - 30, this.y + 30);
                    spawnEntity(10, 0, -30, this.x - 15, this.y + 20);
                    spawnEntity(10, 0, -30, this.x, this.y + 10);
                    spawnEntity(10, 0, -30, this.x + 15, this.y + 20);
                    spawnEntity(10, 0, -30, this.x + 30, this.y + 30);
                    this.ammoCount = 10;
                    break;
                default:
                    break;
            }
        }

        if (this.ammo2 > 0) {
            switch (this.ammo2) {
                case 1:
                    // Each homing shot scans from just after the previous shot's target and falls
                    // back to that target. With visible enemies at 3 and 7, the first three shots
                    // aim at 3, 7 and 7. The first shot's fallback is -1.
                    shootAt(0, 0, -1, 11, 0, -30, this.x - 10, this.y, 20);
                    shootAt(targetIndices[0] + 1, 1, targetIndices[0], 11, 0, -30, this.x + 10, this.y, 20);
                    this.ammoCount = 10;
                    break;
                case 2:
                    shootAt(0, 0, -1, 11, 0, -30, this.x - 15, this.y + 10, 20);
                    shootAt(targetIndices[0] + 1, 1, targetIndices[0], 11, 0, -30, this.x - 10, this.y, 20);
                    shootAt(targetIndices[1] + 1, 2, targetIndices[1], 11, 0, -30, this.x + 10, this.y, 20);
                    shootAt(targetIndices[2] + 1, 3, targetIndices[2], 11, 0, -30, this.x + 15, this.y + 10, 20);
                    this.ammoCount = 10;
                    break;
                case 3:
                    shootAt(0, 0, -1, 11, 0, -30, this.x - 20, this.y + 20, 20);
                    shootAt(targetIndices[0] + 1, 1, targetIndices[0], 11, 0, -30, this.x - 15, this.y + 10, 20);
                    shootAt(targetIndices[1] + 1, 2, targetIndices[1], 11, 0, -30, this.x - 10, this.y, 20);
                    shootAt(targetIndices[2] + 1, 3, targetIndices[2], 11, 0, -30, this.x + 10, this.y, 20);
                    shootAt(targetIndices[3] + 1, 4, targetIndices[3], 11, 0, -30, this.x + 15, this.y + 10, 20);
                    shootAt(targetIndices[4] + 1, 5, targetIndices[4], 11, 0, -30, this.x + 20, this.y + 20, 20);
                    this.ammoCount = 10;
                    break;
                case 4:
                    shootAt(0, 0, -1, 11, 0, -30, this.x - 25, this.y + 30, 20);
                    shootAt(targetIndices[0] + 1, 1, targetIndices[0], 11, 0, -30, this.x - 20, this.y + 20, 20);
                    shootAt(targetIndices[1] + 1, 2, targetIndices[1], 11, 0, -30, this.x - 15, this.y + 10, 20);
                    shootAt(targetIndices[2] + 1, 3, targetIndices[2], 11, 0, -30, this.x - 10, this.y, 20);
                    shootAt(targetIndices[3] + 1, 4, targetIndices[3], 11, 0, -30, this.x + 10, this.y, 20);
                    shootAt(targetIndices[4] + 1, 5, targetIndices[4], 11, 0, -30, this.x + 15, this.y + 10, 20);
                    shootAt(targetIndices[5] + 1, 6, targetIndices[5], 11, 0, -30, this.x + 20, this.y + 20, 20);
                    shootAt(targetIndices[6] + 1, 7, targetIndices[6], 11, 0, -30, this.x + 25, this.y + 30, 20);
                    this.ammoCount = 10;
                    break;
                default:
                    break;
            }
        }
    }

    // 瞄准最近的可见敌机，没有时瞄准首领，否则按给定速度直射
    private void shootAt(int start, int index, int value, int type, int speedX, int speedY, int offsetX, int offsetY, int delta) {
        // Valid targets are alive, inside the screen width and above the ship. The first match
        // from start wins; otherwise the slot keeps the fallback value.
        for (int i = start; i < 40; i++) {
            if (this.enemyAlive[i] && this.enemyX[i] > 0 && this.enemyX[i] < screenWidth && this.enemyY[i] > 0 && this.enemyY[i] < this.y) {
                targetIndices[index] = i;
                break;
            }
            targetIndices[index] = value;
        }
        if (targetIndices[index] != -1) {
            // aimAt returns the velocity pair for a shot from the muzzle toward the target at the
            // given delta.
            aimVector = aimAt(offsetX, offsetY, this.enemyX[targetIndices[index]], this.enemyY[targetIndices[index]], delta);
            spawnEntity(type, aimVector[0], aimVector[1], offsetX, offsetY);
        } else if (this.bossWarning) {
            if (this.hero.visible && this.hero.hp > 0) {
                aimVector = aimAt(offsetX, offsetY, this.hero.x, this.hero.y, delta);
                spawnEntity(type, aimVector[0], aimVector[1], offsetX, offsetY);
            } else {
                spawnEntity(type, speedX, speedY, offsetX, offsetY);
            }
        } else {
            spawnEntity(type, speedX, speedY, offsetX, offsetY);
        }
    }


    private void takeDamage(short damage) {
        // Hits are ignored during the blink period. Negative damage counts as 0, so a hit can
        // never heal.
        if (this.ammo <= 0) {
            if (damage < 0) {
                damage = 0;
            }
            this.combo -= damage;
            // Health at 0 kills the ship: respawns are cleared, isChase goes false and the overlay
            // step resets to 1.
            if (this.combo <= 0) {
                this.combo = 0;
                this.respawnCount = 0;
                this.isChase = false;
                this.buttonIndex = 1;
            }
            // Recorded even on the killing hit, so the HUD shows the lost amount as a trailing
            // segment.
            this.score = damage;
        }
    }
}
