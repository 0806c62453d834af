/*
 * Shows a one-off "new achievement" badge that stays hidden until playAnimation is called. Each
 * call plays the achievement sound, resets the sprite to transparent and small, then runs a
 * fade-in together with a scale bounce, hold and fade-out sequence.
 */
package com.bridero.speed.xui.popup;

import engine.scene.DelayAction;
import engine.scene.FadeTo;
import engine.scene.Node;
import engine.scene.ScaleTo;
import engine.scene.Sequence;
import engine.scene.Sprite;
import com.bridero.speed.util.SoundManager;

public final class NewAchievementBadge extends Node
{
    private Sprite badgeImage;

    public NewAchievementBadge()
    {
        setup();
    }

    @Override
    public void setup()
    {
        super.setup();

        badgeImage = new Sprite("achieve/newAchieve.png");
        addChild(badgeImage);
        // Hidden at setup so the badge takes no screen space until playAnimation shows it.
        badgeImage.setVisible(false);
    }

    public void playAnimation()
    {
        // Stops the sound by the same name before playing it, so a repeated call does not layer a
        // second copy over the first.
        SoundManager.getInstance().stopSound("achievement_new");
        SoundManager.getInstance().playOneShot("achievement_new");

        badgeImage.setVisible(true);
        // Resetting alpha and scale here lets the badge be replayed after an earlier run has faded
        // it out.
        badgeImage.setAlpha(0);
        badgeImage.setScale(0.1f);

        // Appear
        FadeTo fadeIn = new FadeTo(0.3f, 1.0f);
        // This fade runs at the same time as the bump sequence below, so the badge grows while it
        // fades in over the same 0.3 s.
        badgeImage.runAction(fadeIn);

        // Bump (bounce)
        Sequence bump = new Sequence(
                new ScaleTo(0.3f, 1.2f),
                new ScaleTo(0.1f, 1.0f),
                new DelayAction(2.0f),
                new FadeTo(0.5f, 0)
        );
        // The timeline adds up to 0.3 + 0.1 + 2.0 + 0.5 = 2.9 s. Afterwards the sprite is still
        // marked visible but has alpha 0.
        badgeImage.runAction(bump);
    }
}
