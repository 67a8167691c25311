/*
 * Immutable description of a frame: width, height, rotation and an extra int. A mutable Builder
 * assembles it. The Builder has no setter for extra, so frames built only through setters carry
 * extra 0 unless the public field is assigned.
 */
package vision;

public class FrameInfo {
    public final int width;
    public final int height;
    public final int rotation;
    public final int extra;

    public FrameInfo(int width, int height, int rotation, int extra) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.extra = extra;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Fields start at zero, and each setter returns the builder for chaining.
     */
    public static class Builder {
        public int width;
        public int height;
        public int rotation;
        public int extra;

        public FrameInfo build() {
            return new FrameInfo(width, height, rotation, extra);
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }
    }
}
