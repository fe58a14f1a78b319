/*
 * A size-bounded cache of Resources. When a LoadEngine callback is set, its write hook recycles
 * the given Resource on the main thread through the engine's recycler.
 */
package image.cache;

import cache.CacheKey;
import engine.LoadEngine;
import engine.Resource;
import engine.SequenceLauncher;

public final class DiskCacheWriter extends util.BoundedCache implements Callbacks{
    public DiskCacheWriter(int maxSize) {
        super(maxSize);
    }


    @Override
    public final void write(Object o, Object o2) {
        CacheKey cacheKey=(CacheKey)o;
        Resource resource=(Resource)o2;
        // With no callback set, the resource is left untouched.
        if(callback!=null){
            LoadEngine onChangeListener = (LoadEngine)callback;
            util.CharBuffersLegacy.assertMainThread();
            SequenceLauncher engineLoadHelperJob = onChangeListener.recycler;
            engineLoadHelperJob.getClass();
                util.CharBuffersLegacy.assertMainThread();
                // While a recycle is running, defer this one through the handler
                if (engineLoadHelperJob.recycling) {
                    engineLoadHelperJob.handler.obtainMessage(1, resource).sendToTarget();
                } else {
                    // The flag stays set while recycle() runs, so a write started inside it goes
                    // to the handler instead of recycling recursively.
                    engineLoadHelperJob.recycling=true;
                    ((Resource)resource).recycle();
                    engineLoadHelperJob.recycling=false;
                }


        }
    }

    @Override
    public final int getSize(Object item) {
        // Any item that is not a Resource throws ClassCastException.
        return ((Resource)item).getSize();
    }

    public Callback callback;
}
