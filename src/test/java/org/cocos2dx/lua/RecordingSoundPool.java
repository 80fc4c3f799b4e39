package org.cocos2dx.lua;

import android.content.Context;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Keeps every sound pool that loaded a sound, so that a test can ask what any of them played. */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
    static final List<ShadowSoundPool> pools = new ArrayList<ShadowSoundPool>();

    @Implementation
    @Override
    protected int load(Context context, int resId, int priority) {
        pools.add(this);
        return super.load(context, resId, priority);
    }

    static boolean played(int resId) {
        return pools.stream().anyMatch(pool -> pool.wasResourcePlayed(resId));
    }
}
