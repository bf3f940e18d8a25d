// Stand-in for Play Games' AchievementBuffer: the achievements a load answers with.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {

    public final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }
}
