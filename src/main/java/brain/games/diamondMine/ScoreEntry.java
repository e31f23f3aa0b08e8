/*
 * Mutable holder of one leaderboard row; name starts null, and level and score start at zero until
 * the setters run.
 */
package brain.games.diamondMine;

/**
 * 排行榜中的一条记录：名字、关卡与分数。
 */
public class ScoreEntry {

    private String name;
    private int level;
    private int score;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
