package game;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import unnamed.Main;

// Sends the queued HttpRequests, one at a time, on a thread of its own, and
// keeps the user id in RMS. GameClient fills pendingQueue; ScoreForm starts
// and stops the thread and gets each answer through onResponse.
public final class SyncManager implements Runnable {
    // param keys; each is used with one value type only (see HttpRequest)
    public static final byte keyResult = 0;         // Integer return code (answer)
    public static final byte keyTarget = 1;         // Integer
    public static final byte keyCode = 2;
    public static final byte keyId = 3;
    public static final byte keyMeta = 4;           // Integer
    public static final byte keyScope = 5;          // Integer
    public static final byte keyTimestamp = 6;
    public static final byte keyToken = 7;
    public static final byte keyFilter = 8;
    public static final byte keyScore = 9;          // Long, the score (op 6)
    public static final byte keyData = 10;          // byte[]
    public static final byte keyDataLength = 11;    // Integer
    public static final byte keyType = 12;          // Byte
    public static final byte keyTags = 13;          // String[]
    public static final byte keyAppId = 14;
    public static final byte keyClientVersion = 15;
    public static final byte keySerial = 16;
    public static final byte keyUserId = 17;        // the user id (op 70, both ways)
    public static final byte keyPlatformId = 18;
    public static final byte keyPort = 19;
    public static final byte keyPlatform = 20;
    public static final byte keySecret = 21;
    public static final byte keySubscription = 22;
    public static final byte keyMidletVersion = 23;
    public static final byte keySession = 24;       // byte[] the session key (op 70 answer)

    private static final String STORE = "UID";

    public static GameClient session;
    public static ScoreForm responder;
    public static Vector pendingQueue = new Vector();
    public static HttpRequest currentRequest;
    public static short sequenceNumber;

    private static volatile SyncManager worker;
    private final ScoreForm owner;
    private volatile HttpRequest busy;

    private SyncManager(ScoreForm owner) {
        this.owner = owner;
    }

    // Starts a new worker for the form; returns at once.
    public static synchronized void start(ScoreForm form) {
        // Stopping first leaves at most one worker running; the old one sees worker != this on its
        // next pass and ends.
        stop();
        worker = new SyncManager(form);
        new Thread(worker).start();
    }

    // Tells the worker to end and aborts the request in flight; returns at once.
    public static synchronized void stop() {
        SyncManager w = worker;
        worker = null;
        if (w != null) {
            HttpRequest r = w.busy;
            if (r != null) {
                r.abort();
            }
        }
    }

    public final void run() {
        // Checked once per pass, so a worker that is sleeping or running a request finishes that
        // step before it notices start() or stop().
        while (worker == this) {
            HttpRequest r = null;
            synchronized (pendingQueue) {
                if (pendingQueue.size() > 0) {
                    r = (HttpRequest) pendingQueue.elementAt(0);
                    pendingQueue.removeElementAt(0);
                }
            }
            if (r == null) {
                // GameClient never notifies, so poll
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                }
                continue;
            }
            // Set before execute so that stop(), on another thread, can abort this request while
            // it is in flight.
            busy = r;
            int code = r.execute();
            busy = null;
            // An answer that comes back after stop() or a newer start() is dropped rather than
            // handed to a form that no longer owns the worker.
            if (worker == this) {
                owner.onResponse(r, code);
            }
        }
        // Reached on every exit from the loop, after the last onResponse this worker delivers.
        owner.onStopped();
    }

    // The stored user id, or the literal "" when there is none.
    public static String loadFromStore() {
        byte[] data = Main.readStore(STORE);
        return data == null || data.length == 0 ? "" : new String(data);
    }

    // From the worker thread, so with a store handle of its own rather than Main's.
    public static void saveToStore(String s) {
        // A null id is stored as no bytes, which loadFromStore reads back as "".
        byte[] data = (s == null ? "" : s).getBytes();
        RecordStore rs = null;
        try {
            try {
                // Deleting first leaves the store holding one record only; the failure when no
                // store exists yet is ignored.
                RecordStore.deleteRecordStore(STORE);
            } catch (Exception e) {
            }
            rs = RecordStore.openRecordStore(STORE, true);
            rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
        }
        // Also runs when open or add threw; a store that never opened is still null and is
        // skipped.
        close(rs);
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
