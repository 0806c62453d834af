/* Stand-in for the 2D engine's animation set: animation data with the textures it draws. */
package engine.anim;

import android.graphics.Bitmap;

public class AnimationSet {
    private final AnimationData data;
    private final Bitmap[] textures;

    public AnimationSet(AnimationData data, Bitmap[] textures) {
        this.data = data;
        this.textures = textures;
    }

    public AnimationData getData() {
        return data;
    }

    public Bitmap getTexture(int index) {
        return textures[index];
    }
}
