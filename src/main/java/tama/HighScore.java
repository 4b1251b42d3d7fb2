/*
 * Holds one saved score and its date, giving a comma-joined line for score.dat and a display
 * string with the 点 suffix.
 */
package tama;

public class HighScore { // ハイスコアの記録 (score.dat の一行)

    int score;
    String date;

    public HighScore(int score, String date) {
        this.score = score;
        this.date = date;
    }

    public int getScore() {
        return score;
    }

    public String toCSV() { // 得点,日付
        return score + "," + date;
    }

    @Override
    public String toString() { // 画面表示用
        return score + "点　" + date;
    }
}
