/*
 * Builds the renderable model for this entity from its worldView. toggle asks buildModel for a
 * model posed by the current primary or secondary animation frame and records its height. It may
 * then merge in an effect model posed by that effect's own frame. isVisible reports whether a
 * worldView is attached, and toggle returns null without one. Errors are reported through signlink
 * and rethrown as a bare RuntimeException.
 */
import sign.signlink;

final class Player extends Entity
{

    private int targetId;
    /**
     * Source of base models; while it is null, isVisible is false and toggle returns null.
     */
    Scene worldView;
    private static String strings[];

    static 
    {
        String strings[] = new String[4];
        String s;
        char chars[] = "".toCharArray();
        int j = chars.length;
        for (int i1 = 0; j > i1; i1++) {
			int j1 = ((int) chars[i1]) ^ (i1 % 5 != 0 ? i1 % 5 != 1 ? i1 % 5 != 2 ? i1 % 5 != 3 ? 75 : 127 : 98 : 118 : 81);
			chars[i1] = (char) j1;
		}
		s = (new String(chars)).intern();
		strings[0] = s;
		chars = "".toCharArray();
		j = chars.length;
		for (int k1 = 0; j > k1; k1++) {
			int l1 = ((int) chars[k1]) ^ (k1 % 5 != 0 ? k1 % 5 != 1 ? k1 % 5 != 2 ? k1 % 5 != 3 ? 75 : 127 : 98 : 118 : 81);
			chars[k1] = (char) l1;
		}
		s = (new String(chars)).intern();
		strings[1] = s;
		chars = "".toCharArray();
		j = chars.length;
		for (int l1 = 0; j > l1; l1++) {
			int i2 = ((int) chars[l1]) ^ (l1 % 5 != 0 ? l1 % 5 != 1 ? l1 % 5 != 2 ? l1 % 5 != 3 ? 75 : 127 : 98 : 118 : 81);
			chars[l1] = (char) i2;
		}
		s = (new String(chars)).intern();
		strings[2] = s;
		chars = "".toCharArray();
		j = chars.length;
		for (int i2 = 0; j > i2; i2++) {
			int j2 = ((int) chars[i2]) ^ (i2 % 5 != 0 ? i2 % 5 != 1 ? i2 % 5 != 2 ? i2 % 5 != 3 ? 75 : 127 : 98 : 118 : 81);
			chars[i2] = (char) j2;
		}
		s = (new String(chars)).intern();
		strings[3] = s;
		Player.strings = strings;
    }

    public final boolean isVisible(int i)
    {
        try
        {
        	// A zero argument throws ArithmeticException here and goes to the report path.
        	int j = 89 / i;
        	if (ListEntry.phase == 0) {
        		i = j;
        		if (worldView == null)
        			return false;
        		j = 1;
        	}
        	// In phase 0, j is forced to 1, so the result is true whenever worldView is set.
        	return (j & 1) != 0;
        }
        catch(RuntimeException e)
        {
            signlink.reporterror((new StringBuffer()).append(strings[2]).append(i).append(strings[0]).append(e.toString()).toString());
        }
        throw new RuntimeException();
    }
    private final Model buildModel(int i)
    {
        try
        {
            // A primary animation is used only when its id is non-negative and its delay is 0; for
            // example, primaryAnimation 5 at frame 2 with no secondary passes
            // cache[5].frameIds[2], cache[5].layers and -1.
            if (ListEntry.phase == 0 && primaryAnimation >= 0 && primaryDelay == 0)
            {
                int j = -1;
                // The secondary frame is layered in only when it comes from an animation other
                // than baseAnimation.
                if(secondaryAnimation >= 0 && secondaryAnimation != baseAnimation)
                    j = Constants.cache[secondaryAnimation].frameIds[secondaryFrame];
                return worldView.buildModel(426, Constants.cache[primaryAnimation].frameIds[primaryFrame], Constants.cache[primaryAnimation].layers, j);
            }
            // Outside the primary case, a non-zero i fails through the report path.
            if (ListEntry.phase == 0 && i != 0)
                throw new NullPointerException();
            int k = -1;
            if(secondaryAnimation >= 0)
                k = Constants.cache[secondaryAnimation].frameIds[secondaryFrame];
            // Without a primary animation, only the secondary frame, or -1 for none, poses the
            // model.
            return worldView.buildModel(426, k, null, -1);
        }
        catch(RuntimeException e)
        {
            signlink.reporterror((new StringBuffer()).append(strings[1]).append(i).append(strings[0]).append(e.toString()).toString());
        }
        throw new RuntimeException();
    }
    public final Model toggle(boolean flag)
    {
        try
        {
            if (ListEntry.phase == 0 && worldView == null)
                return null;
            Model model = buildModel(targetId);
            if (ListEntry.phase == 0)
            {
                if (model == null)
                    return null;
                modelHeight = model.height;
                // Callers must pass true: false fails here after modelHeight has already been set.
                if (!flag)
                    throw new NullPointerException();
                // The effect overlay needs both an effect id and a frame, and a null source model
                // skips it.
                if(effectId != -1 && effectFrame != -1)
                {
                    Animation animation = Animation.cache[effectId];
                    Model sourceModel = animation.getModel();
                    if(sourceModel != null)
                    {
                        int i = animation.sequence.frameIds[effectFrame];
                        Model effectModel = new Model(true, Texture.isEmpty(0, i), sourceModel, false, (byte) -45);
                        effectModel.translate(-effectHeight, 0, 0, 625);
                        effectModel.prepareAnimation(7);
                        effectModel.applyFrame(false, i);
                        effectModel.faceGroups = null;
                        effectModel.vertexGroups = null;
                        // Scaling is skipped when both scales are 128.
                        if (animation.horizontalScale != 128 || animation.verticalScale != 128)
                            effectModel.scale(animation.horizontalScale, animation.verticalScale, animation.horizontalScale, 1);
                        // Lighting adds the animation's ambient and contrast to bases of 64 and
                        // 850.
                        effectModel.applyLighting(64 + animation.ambient, 850 + animation.contrast, -30, -50, -30, true);
                        Model models[] = {
                            model, effectModel
                        };
                        // The base and effect models are merged into one two-part model, which
                        // replaces the returned one.
                        model = new Model(true, 2, models, true);
                    }
                }
                if (worldView.size == 1)
                    model.singleTile = true;
            }
            return model;
        }
        catch(RuntimeException e)
        {
            signlink.reporterror((new StringBuffer()).append(strings[3]).append(flag).append(strings[0]).append(e.toString()).toString());
        }
        throw new RuntimeException();
    }
}
