// A stand-in for the game's online scores service, which can't be had: it only
// speaks the binary format of game.HttpRequest, hands out user ids and records scores.
//
//   java stubs/scores/ScoresServer.java PORT [ok|refuse] [RECORD_FILE]
//
// Binds 127.0.0.1 only (PORT 0 = any free one; the URL is printed first). Op 70 (login)
// answers code 0, the user id (the sent one if not empty, else a new one) and a new session
// key that stands for it. Op 6 (score) with such a key appends "userId score" to RECORD_FILE
// (else scores-record.txt), prints it, and answers 0; else, or with refuse, it answers
// code 1 and records nothing.
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;

public class ScoresServer {
    static final int KEY_RESULT = 0, KEY_SCORE = 9, KEY_USER_ID = 17, KEY_SESSION = 24; // as in game.SyncManager
    static final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<>()); // session key -> user id

    public static void main(String[] args) throws IOException {
        String mode = args.length > 1 ? args[1] : "ok";
        Path record = Paths.get(args.length > 2 ? args[2] : "scores-record.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", ex -> {
            byte[] out = null;
            int status = 200;
            try {
                out = answer(ex.getRequestBody().readAllBytes(), mode, record);
            } catch (IOException e) {
                System.err.println("bad request: " + e);
                status = 400;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(status, out == null ? -1 : out.length);
            if (out != null) ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        System.out.println("scores stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/router/ mode " + mode + " record " + record);
    }

    static synchronized void store(Path record, String line) throws IOException {
        Files.writeString(record, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println(line);
    }

    static byte[] answer(byte[] body, String mode, Path record) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        if (in.readByte() != 'N') throw new IOException("not N");
        byte op = in.readByte();
        short seq = in.readShort();
        int keyLen = in.readShort();
        String key = keyLen < 0 ? null : new String(in.readNBytes(keyLen), StandardCharsets.UTF_8);
        Map<Integer, Object> p = new HashMap<>();
        for (int n = in.readUnsignedByte(); n > 0; n--) {
            int k = in.readByte();
            p.put(k, read(in));
        }
        System.err.println("op " + op + " seq " + seq + " key " + key + " params " + show(p));
        Map<Integer, Object> a = new LinkedHashMap<>();
        a.put(KEY_RESULT, 1);
        if (op == 70) {
            String id = p.get(KEY_USER_ID) instanceof String s && !s.isEmpty() ? s : "u" + UUID.randomUUID().toString().substring(0, 8);
            String session = "k" + UUID.randomUUID().toString().substring(0, 8);
            sessions.put(session, id);
            a.put(KEY_RESULT, 0);
            a.put(KEY_USER_ID, id);
            a.put(KEY_SESSION, session.getBytes(StandardCharsets.UTF_8));
        } else if (op == 6 && !mode.equals("refuse") && sessions.containsKey(key)) {
            store(record, sessions.get(key) + " " + p.get(KEY_SCORE));
            a.put(KEY_RESULT, 0);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte('N');
        d.writeByte(op);
        d.writeShort(seq);
        d.writeByte(a.size());
        for (Map.Entry<Integer, Object> e : a.entrySet()) {
            d.writeByte(e.getKey());
            if (e.getValue() instanceof Integer i) { d.writeByte('i'); d.writeInt(i); }
            else if (e.getValue() instanceof byte[] x) { d.writeByte('x'); d.writeInt(x.length); d.write(x); }
            else { d.writeByte('s'); d.writeUTF((String) e.getValue()); }
        }
        return b.toByteArray();
    }

    static String show(Map<Integer, Object> p) {
        StringBuilder b = new StringBuilder();
        p.forEach((k, v) -> b.append(k).append('=').append(v instanceof byte[] x ? "byte[" + x.length + "]"
                : v instanceof String[] x ? Arrays.toString(x) : v.getClass().getSimpleName() + ":" + v).append(' '));
        return b.toString().trim();
    }

    static Object read(DataInputStream in) throws IOException {
        switch (in.readByte()) {
            case 'b': return in.readByte();
            case 'i': return in.readInt();
            case 'l': return in.readLong();
            case 's': return in.readUTF();
            case 'x': return in.readNBytes(in.readInt());
            case 'a': {
                String[] a = new String[in.readShort()];
                for (int i = 0; i < a.length; i++) a[i] = in.readUTF();
                return a;
            }
            default: throw new IOException("bad tag");
        }
    }
}
