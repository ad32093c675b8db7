package game;

public final class ScoreForm {
    public static int loadState;
    public static int sendState;
    public static int result;

    public ScoreForm(int board) {
    }

    public void onMessage(String message) {
    }

    public void finish() {
    }

    public void dispose() {
    }
}
