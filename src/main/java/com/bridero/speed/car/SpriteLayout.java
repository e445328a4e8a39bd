/*
 * Builds the static sprite tables the rest of the game reads: UI elements keyed by numeric id,
 * plus glyph and digit-font entries keyed by character code. scaleToScreen has to run before
 * getSprite or any direct read of uiSprites or digitSprites, because the tables start null and are
 * created there. Each call discards and rebuilds the tables. It then walks pendingSprites and
 * rewrites each entry in place, converting its alignment sentinels and dimensions from an 800x480
 * design layout to the given screen size.
 */
package com.bridero.speed.car;

import android.util.SparseArray;

public final class SpriteLayout
{
   /**
    * Filled by scaleToScreen and null until its first call, so reading it earlier throws
    * NullPointerException.
    */
   public static SparseArray<SpriteParams> uiSprites = null;
   /**
    * Kept apart from the glyph entries in uiSprites even though both map character codes, so the
    * same key (48 for '0') gives a different entry depending on which table is read.
    */
   public static SparseArray<SpriteParams> digitSprites = null;
   /**
    * Holds the entries whose positions and sizes scaleToScreen rewrites in place. It is recreated
    * at the start of each call.
    */
   private static SparseArray<SpriteBounds> pendingSprites = null;

   /**
    * SparseArray.get returns null for an id that is not in the table, and this call throws
    * NullPointerException if scaleToScreen has not yet run.
    */
   public static SpriteParams getSprite(int id)
   {
      return(uiSprites.get(id));
   }

   /**
    * Design units are 800 by 480, so passing exactly those sizes gives factors of 1.0 and leaves
    * every rounded value unchanged.
    */
   public static void scaleToScreen(int newWidth, int newHeight)
   {
      SpriteBounds ss;
      int i, id;
      float scaleX, scaleY;

      // A fresh table on each call means entries scaled by an earlier call are not scaled a second
      // time against values that are already in pixels.
      pendingSprites = new SparseArray<>();

      // define ui elements at design resolution

      uiSprites = new SparseArray<>();

      uiSprites.put(1101, new SpriteParams(276, 0, 129, 138, 647, 329));
      uiSprites.put(1102, new SpriteParams(0, 42, 129, 138, 24, 329));
      uiSprites.put(1108, new SpriteParams(131, 42, 113, 111, 670, 217));
      uiSprites.put(1105, new SpriteParams(407, 81, 78, 79, 24, 150));
      uiSprites.put(1106, new SpriteParams(407, 0, 78, 79, 24, 239));
      uiSprites.put(1107, new SpriteParams(0, 182, 44, 45, 743, 12));
      uiSprites.put(1109, new SpriteParams(453, 162, 44, 45, 743, 74));
      uiSprites.put(1110, new SpriteParams(407, 162, 44, 45, 743, 136));
      // 1111 uses the same values as 1110, and 504 further down repeats 503. These are separate
      // keys that share one layout.
      uiSprites.put(1111, new SpriteParams(407, 162, 44, 45, 743, 136));
      uiSprites.put(1112, new SpriteParams(46, 182, 44, 45, 743, 136));
      uiSprites.put(1113, new SpriteParams(246, 59, 15, 15, 773, 74));
      uiSprites.put(1114, new SpriteParams(246, 42, 15, 15, 773, 74));

      uiSprites.put(205, new SpriteParams(128, 3, 80));
      uiSprites.put(206, new SpriteParams(188, 3, 80));
      uiSprites.put(207, new SpriteParams(128, 40, 80));
      uiSprites.put(208, new SpriteParams(188, 40, 80));

      uiSprites.put(202, new SpriteParams(360, 3, 100));
      uiSprites.put(213, new SpriteParams(420, 3, 50));

      uiSprites.put(1103, new SpriteParams(131, 155, 274, 40, 263, 20));
      uiSprites.put(1104, new SpriteParams(0, 0, 274, 40, 263, 20));
      uiSprites.put(204, new SpriteParams(590, 3, 80));
      uiSprites.put(216, new SpriteParams(92, 182, 36, 37, 590, 40));
      uiSprites.put(215, new SpriteParams(635, 40, 80));

      uiSprites.put(210, new SpriteParams(88, 290, 64));
      uiSprites.put(211, new SpriteParams(88, 200, 64));
      uiSprites.put(209, new SpriteParams(755, 300, 64));

      uiSprites.put(212, new SpriteParams(400, 70, 100));

      uiSprites.put(700, new SpriteParams(419, 0, 70, 36, 100, 115));
      uiSprites.put(701, new SpriteParams(408, 158, 35, 36, 0, 0));
      uiSprites.put(702, new SpriteParams(364, 124, 42, 58, 0, 0));
      uiSprites.put(703, new SpriteParams(320, 124, 42, 58, 0, 0));
      uiSprites.put(704, new SpriteParams(276, 124, 42, 58, 0, 0));
      uiSprites.put(705, new SpriteParams(452, 98, 42, 58, 0, 0));
      uiSprites.put(706, new SpriteParams(408, 98, 42, 58, 0, 0));
      uiSprites.put(707, new SpriteParams(364, 64, 42, 58, 0, 0));
      uiSprites.put(708, new SpriteParams(320, 64, 42, 58, 0, 0));
      uiSprites.put(709, new SpriteParams(276, 64, 42, 58, 0, 0));
      uiSprites.put(710, new SpriteParams(463, 38, 42, 58, 0, 0));
      uiSprites.put(711, new SpriteParams(419, 38, 42, 58, 0, 0));
      uiSprites.put(712, new SpriteParams(169, 184, 167, 42, 106, 163));
      uiSprites.put(713, new SpriteParams(0, 134, 167, 42, 106, 163));
      uiSprites.put(714, new SpriteParams(0, 184, 167, 42, 106, 163));
      uiSprites.put(715, new SpriteParams(0, 99, 274, 33, 53, 150));
      uiSprites.put(716, new SpriteParams(0, 64, 274, 33, 53, 184));
      uiSprites.put(214, new SpriteParams(0, 0, 417, 62, 192, 6));

      // glyphs, keyed by character code

      uiSprites.put(24230, new SpriteParams(2, 2, 35, 36, 0, 5, 32));
      uiSprites.put(33719, new SpriteParams(39, 2, 35, 36, 0, 5, 32));
      uiSprites.put(25968, new SpriteParams(76, 2, 35, 36, 0, 6, 32));
      uiSprites.put(36187, new SpriteParams(113, 2, 35, 36, 0, 5, 32));
      uiSprites.put(31186, new SpriteParams(150, 2, 35, 35, 0, 6, 32));
      uiSprites.put(25490, new SpriteParams(187, 2, 35, 35, 0, 6, 32));
      uiSprites.put(27760, new SpriteParams(2, 40, 35, 35, 0, 6, 32));
      uiSprites.put(35745, new SpriteParams(39, 40, 35, 35, 0, 6, 32));
      uiSprites.put(26631, new SpriteParams(76, 40, 35, 35, 0, 6, 32));
      uiSprites.put(36895, new SpriteParams(113, 40, 35, 35, 0, 6, 32));
      uiSprites.put(28120, new SpriteParams(150, 40, 34, 35, 0, 6, 32));
      uiSprites.put(26102, new SpriteParams(186, 40, 34, 35, 2, 6, 32));
      uiSprites.put(38388, new SpriteParams(222, 40, 31, 35, 2, 6, 32));
      uiSprites.put(26377, new SpriteParams(2, 77, 35, 34, 0, 7, 32));
      uiSprites.put(24471, new SpriteParams(39, 77, 35, 34, 0, 7, 32));
      uiSprites.put(25163, new SpriteParams(76, 77, 35, 34, 1, 7, 32));
      uiSprites.put(21069, new SpriteParams(113, 77, 35, 34, 1, 7, 32));
      uiSprites.put(23436, new SpriteParams(150, 77, 35, 34, 1, 7, 32));
      uiSprites.put(25104, new SpriteParams(187, 77, 35, 34, 0, 7, 32));
      uiSprites.put(20498, new SpriteParams(2, 113, 34, 34, 0, 7, 32));
      uiSprites.put(21517, new SpriteParams(38, 113, 32, 34, 0, 7, 32));
      uiSprites.put(22280, new SpriteParams(72, 113, 31, 34, 2, 7, 32));
      uiSprites.put(25152, new SpriteParams(105, 113, 35, 33, 0, 8, 32));
      uiSprites.put(23545, new SpriteParams(142, 113, 35, 33, 0, 8, 32));
      uiSprites.put(27604, new SpriteParams(179, 113, 34, 33, 2, 7, 32));
      uiSprites.put(47, new SpriteParams(215, 113, 18, 33, -1, 8, 14));
      uiSprites.put(30446, new SpriteParams(2, 149, 27, 32, 5, 9, 32));
      uiSprites.put(104, new SpriteParams(31, 149, 18, 30, 3, 7, 20));
      uiSprites.put(107, new SpriteParams(51, 149, 18, 30, 3, 7, 17));
      uiSprites.put(52, new SpriteParams(71, 149, 21, 29, 0, 8, 19));
      uiSprites.put(57, new SpriteParams(94, 149, 20, 29, 2, 8, 19));
      uiSprites.put(55, new SpriteParams(116, 149, 20, 29, 1, 8, 19));
      uiSprites.put(56, new SpriteParams(138, 149, 20, 29, 2, 8, 19));
      uiSprites.put(48, new SpriteParams(160, 149, 20, 29, 1, 8, 19));
      uiSprites.put(54, new SpriteParams(182, 149, 19, 29, 2, 8, 19));
      uiSprites.put(50, new SpriteParams(203, 149, 19, 29, 2, 8, 19));
      uiSprites.put(49, new SpriteParams(224, 149, 18, 29, 3, 8, 19));
      uiSprites.put(51, new SpriteParams(2, 183, 18, 29, 2, 8, 19));
      uiSprites.put(53, new SpriteParams(22, 183, 17, 29, 3, 8, 19));

      uiSprites.put(109, new SpriteParams(41, 183, 29, 22, 3, 15, 30));

      uiSprites.put(120, new SpriteParams(72, 183, 19, 22, 0, 15, 16));
      uiSprites.put(65306, new SpriteParams(93, 183, 7, 22, 14, 15, 32));
      uiSprites.put(58, new SpriteParams(102, 183, 7, 22, 2, 15, 8));

      uiSprites.put(46, new SpriteParams(111, 183, 7, 7, 2, 30, 8));
      // Space (32) is given zero width and height, unlike every other glyph in this table.
      uiSprites.put(32, new SpriteParams(120, 183, 0, 0, 9, 54, 9));

      uiSprites.put(301, new SpriteParams());
      uiSprites.put(302, new SpriteParams(0, 0, 501, 67, 0, 0));

      uiSprites.put(304, new SpriteParams(250, 10, 100));

      uiSprites.put(401, new SpriteParams(754, 352, 72, 160, 364, 180));
      uiSprites.put(402, new SpriteParams(643, 352, 111, 160, 344, 180));
      uiSprites.put(403, new SpriteParams(531, 352, 112, 160, 344, 180));
      uiSprites.put(400, new SpriteParams(0, 325, 272, 160, 264, 180));

      uiSprites.put(501, new SpriteParams(772, 176, 241, 176, 800, 80));
      uiSprites.put(502, new SpriteParams(531, 176, 241, 176, 800, 80));
      uiSprites.put(503, new SpriteParams(772, 0, 241, 176, 800, 80));
      uiSprites.put(504, new SpriteParams(772, 0, 241, 176, 800, 80));
      uiSprites.put(505, new SpriteParams(531, 0, 241, 176, 800, 80));

      uiSprites.put(601, new SpriteParams(326, 272, 205, 205, 298, 48));
      uiSprites.put(602, new SpriteParams(326, 67, 205, 205, 298, 48));
      uiSprites.put(603, new SpriteParams(0, 67, 326, 129, 237, 86));
      uiSprites.put(604, new SpriteParams(0, 196, 326, 129, 237, 86));

      // digit font, keyed by character code

      digitSprites = new SparseArray<>();

      // Keys 48 to 57 are the character codes of '0' to '9'. Entries are listed in the order of
      // their first two values, not by key.
      digitSprites.put(48, new SpriteParams(2, 2, 26, 37, 1, 9, 24));
      digitSprites.put(56, new SpriteParams(30, 2, 26, 37, 1, 9, 24));
      digitSprites.put(54, new SpriteParams(58, 2, 25, 37, 2, 9, 24));
      digitSprites.put(57, new SpriteParams(85, 2, 24, 37, 2, 9, 24));
      digitSprites.put(51, new SpriteParams(2, 41, 23, 37, 3, 9, 24));
      digitSprites.put(52, new SpriteParams(27, 41, 25, 36, 1, 9, 24));
      digitSprites.put(50, new SpriteParams(54, 41, 24, 36, 2, 9, 24));
      digitSprites.put(55, new SpriteParams(80, 41, 24, 36, 2, 9, 24));
      digitSprites.put(53, new SpriteParams(2, 80, 22, 36, 4, 10, 24));
      digitSprites.put(49, new SpriteParams(26, 80, 16, 36, 5, 9, 24));
      digitSprites.put(58, new SpriteParams(44, 80, 11, 28, 3, 18, 14));
      digitSprites.put(46, new SpriteParams(57, 80, 11, 12, 3, 34, 14));
      digitSprites.put(32, new SpriteParams(70, 80, 0, 0, 12, 62, 12));

      // scaled elements

      for(i = 0; i < pendingSprites.size(); i++)
      {
         // keyAt(i) visits keys in ascending order. The entry fetched by that key is the object
         // changed below, so the edits persist in pendingSprites.
         id = pendingSprites.keyAt(i);
         ss = pendingSprites.get(id);

         // These factors depend only on the screen size, so every entry gets the same pair. For a
         // 1280x720 screen they are 1.6 and 1.5.
         scaleX = newWidth / 800.0f;
         scaleY = newHeight / 480.0f;

         // resolve right/bottom-aligned (-9100) and centered (-9101) positions

         if(ss.x == -9100)
            ss.x = 800 - ss.marginRight - ss.width;

         // Sentinels are resolved in design units, before x and width are scaled. For example,
         // width 100 with marginRight 10 gives x = 800 - 10 - 100 = 690 for -9100, and -9101 gives
         // 400 - 50 = 350.
         if(ss.x == -9101)
            ss.x = 400 - Math.round(ss.width * 0.5f);

         if(ss.y == -9100)
            ss.y = 480 - ss.marginBottom - ss.height;

         // This is the vertical counterpart of centring, with 240 as half the 480 design height: a
         // height of 58 gives 240 - 29 = 211.
         if(ss.y == -9101)
            ss.y = 240 - Math.round(ss.height * 0.5f);

         // scale to actual resolution

         if(ss.keepAspect)
         {
            // keepAspect entries scale both sides by the smaller factor so the shape is not
            // stretched. At 1280x720, 100x50 becomes 150x75, whereas the else branch would give
            // 160x75.
            float smallerScale = Math.min(scaleX, scaleY);

            ss.width = Math.round(ss.width * smallerScale);
            ss.height = Math.round(ss.height * smallerScale);
         }
         else
         {
            ss.width = Math.round(ss.width * scaleX);
            ss.height = Math.round(ss.height * scaleY);
         }

         // Positions and margins always use their own axis factor, even for keepAspect entries, so
         // such an element still moves with the stretched layout. At 1.6, x 690 becomes 1104.
         ss.x = Math.round(ss.x * scaleX);
         ss.marginRight = Math.round(ss.marginRight * scaleX);
         ss.y = Math.round(ss.y * scaleY);
         ss.marginBottom = Math.round(ss.marginBottom * scaleY);

         // size always follows the smaller factor, the same result as Math.min. At 1280x720 a size
         // of 32 becomes 48.
         if(scaleY <= scaleX)
            ss.size = Math.round(ss.size * scaleY);
         else
            ss.size = Math.round(ss.size * scaleX);
      }
   }
}
