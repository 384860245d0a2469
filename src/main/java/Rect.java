/**
 * Holds a rectangle as its top-left x and y plus width and height. setCentered places it around a
 * center point: for width 5 centered at 10, x becomes 10 - 5 / 2 = 8.
 */
final class Rect {
   int x;
   int y;
   int width;
   int height;

   Rect() {
   }

   Rect(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   final void set(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   final void setCentered(int centerX, int centerY, int width, int height) {
      this.x = centerX - width / 2;
      this.y = centerY - height / 2;
      this.width = width;
      this.height = height;
   }
}
