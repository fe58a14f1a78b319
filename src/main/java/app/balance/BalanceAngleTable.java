package app.balance;

import java.util.HashMap;

/**
 * Balance drop levels of Body Control (the keys SetupBalanceLevelView offers) and the thresholds a
 * balance pod is armed with: the tilt in degrees it tolerates, and how long it may stay past it,
 * in steps of 100 ms, before it reports a drop. A harder level tolerates less tilt for a shorter
 * time; "Mid" is 45° for 1 s, the values of the arming frame's own example.
 */
public final class BalanceAngleTable {
    public final HashMap<String, Integer> angles = new HashMap<>();
    public final HashMap<String, Integer> angleTimes = new HashMap<>();

    public static volatile BalanceAngleTable instance;

    public BalanceAngleTable() {
        put("Very easy", 65, 15);
        put("Easy", 55, 12);
        put("Mid", 45, 10);
        put("Hard", 35, 8);
        put("Very hard", 25, 5);
    }

    private void put(String level, int angle, int time) {
        angles.put(level, angle);
        angleTimes.put(level, time);
    }

    public static BalanceAngleTable getInstance() {
        if (instance == null) {
            synchronized (BalanceAngleTable.class) {
                if (instance == null) {
                    instance = new BalanceAngleTable();
                }
            }
        }
        return instance;
    }
}
