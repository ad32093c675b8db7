package game;

import unnamed.Main;

// The online score upload of BattleScreen state 24: logs in (op 70), then
// sends BattleScreen.bonusPoints (op 6), on SyncManager's thread.
// loadState (login) and sendState (upload): -1 busy, 0 done, above 0 failed.
// result: -1 until the job has stopped after finish(), then 0 sent, 1 not.
public final class ScoreForm {
    public static volatile int loadState = -1;
    public static volatile int sendState = -1;
    public static volatile int result = -1;
    private static ScoreForm current;

    private final int board;
    private GameClient client;

    // Runs on the game thread: never blocks on the network, never throws.
    public ScoreForm(int board) {
        this.board = board;
        synchronized (ScoreForm.class) {
            current = this;
            loadState = -1;
            sendState = -1;
            result = -1;
        }
        try {
            SyncManager.pendingQueue.removeAllElements();
            // the real app id and client version are lost
            client = new GameClient(Main.instance, "darts", "1", this);
            String url = Main.instance.getAppProperty("URL-ScoresServer");
            if (url != null && url.length() > 0) {
                client.setUrl(url);
            }
            client.sendClientInfo(null);
            SyncManager.start(this);
        } catch (Throwable t) {
            loadState = 1003;
        }
    }

    public final void onMessage(String s) {
    }

    // From SyncManager's thread, for each answer.
    final void onResponse(HttpRequest r, int code) {
        if (current != this) {
            return;
        }
        if (r.opcode == 70) {
            if (code == 0) {
                try {
                    client.handleResponse(r);
                    client.key = (byte[]) r.getResponseValue(SyncManager.keySession);
                    client.sendStoreData(BattleScreen.bonusPoints, GameClient.emptyBytes, (byte) board, null, null);
                } catch (Throwable t) {
                    code = 1002;
                }
            }
            set(code, true);
        } else if (r.opcode == 6) {
            set(code, false);
        }
    }

    private void set(int code, boolean login) {
        synchronized (ScoreForm.class) {
            if (current == this) {
                if (login) {
                    loadState = code;
                } else {
                    sendState = code;
                }
            }
        }
    }

    // From SyncManager's thread when it ends.
    final void onStopped() {
        synchronized (ScoreForm.class) {
            if (current == this) {
                result = sendState == 0 ? 0 : 1;
            }
        }
    }

    // Stops the job; returns at once.
    public final void finish() {
        if (current == this) {
            SyncManager.stop();
        }
    }

    // Releases everything and resets the statics, with or without finish() before.
    public final void dispose() {
        synchronized (ScoreForm.class) {
            if (current != this) {
                return;
            }
            current = null;
            loadState = -1;
            sendState = -1;
            result = -1;
        }
        SyncManager.stop();
        SyncManager.pendingQueue.removeAllElements();
        SyncManager.session = null;
        SyncManager.responder = null;
        SyncManager.currentRequest = null;
        client = null;
    }
}
