/*
 * Holds nested interfaces only; LayoutSource combines both parts and also hands out each part on
 * its own.
 */
package unnamed;

/**
 * The parts of an ad that a layout draws: its image and its text.
 */
public interface AdLayout {
    interface ImageLayout {
        String getAdImgPath();
    }

    interface TextLayout {
        String getAdTitle();
    }

    interface LayoutSource extends ImageLayout, TextLayout {
        ImageLayout getLayoutImg();
        TextLayout getLayoutText();
    }
}
