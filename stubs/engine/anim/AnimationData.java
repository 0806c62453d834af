/*
 * Stand-in for the 2D engine's animation data. The file is plain text: one line "action N" for
 * each action, in order, where N is its number of frames; lines starting with # are notes.
 */
package engine.anim;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AnimationData {
    public int[] actionFrames = new int[0];

    public void load(String path) {
        InputStream in = AnimationData.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalArgumentException("no animation " + path);
        }
        ArrayList<Integer> frames = new ArrayList<Integer>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && parts[0].equals("action")) {
                    frames.add(Integer.parseInt(parts[1]));
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        actionFrames = new int[frames.size()];
        for (int i = 0; i < actionFrames.length; i++) {
            actionFrames[i] = frames.get(i);
        }
    }
}
