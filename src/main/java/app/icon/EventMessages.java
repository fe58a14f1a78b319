/*
 * Maps event codes to display strings in a SparseArray that is built once and reached through a
 * lazily created shared instance; getMessage returns the text for a code, or a placeholder string
 * for an unknown code.
 */
package app.icon;

import android.util.SparseArray;

public final class EventMessages {
    public final SparseArray<String> messages = new SparseArray<>();

    public static volatile EventMessages instance;

    /**
     * Keys are not contiguous, 0 to 10 plus 53 and 54, and SparseArray keeps them sorted whatever
     * the insertion order.
     */
    public EventMessages() {
        messages.put(0,"LED超时");
        messages.put(1,"LED2超时");
        messages.put(2,"拍");
        messages.put(3,"拍超时");
        messages.put(4,"平衡失败");
        messages.put(5,"平衡成功");
        messages.put(6,"抛");
        messages.put(7,"翻转朝上");
        messages.put(8,"竖直");
        messages.put(9,"翻转朝下");
        messages.put(53,"指定距离检测到物体");
        messages.put(54,"指定距离检测超时");
        messages.put(10,"加速度计数据");

    }

    // Singleton pattern implementation
    public static EventMessages getInstance() {
        if (instance == null) {
            synchronized (EventMessages.class) {
                if (instance == null) {
                    instance = new EventMessages();
                }
            }
        }
        return instance;
    }

    // Non-static method to access the map
    public String getMessage(int key) {
        // An unlisted code, such as 11, gets the placeholder.
        return messages.get(key)==null?"Event未定义":messages.get(key, "Event未定义");
    }
}
