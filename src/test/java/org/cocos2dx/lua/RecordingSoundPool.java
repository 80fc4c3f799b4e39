package org.cocos2dx.lua;

import android.content.Context;
import android.media.SoundPool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Keeps every sound pool that loaded a sound, on any thread, so that a test can finish its loads
 * and ask what any of them played.
 */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
    static final List<ShadowSoundPool> pools = new CopyOnWriteArrayList<ShadowSoundPool>();

    @Implementation
    @Override
    protected int load(Context context, int resId, int priority) {
        int soundId = super.load(context, resId, priority);
        pools.add(this);
        return soundId;
    }

    static boolean played(int resId) {
        return pools.stream().anyMatch(pool -> pool.wasResourcePlayed(resId));
    }
}
