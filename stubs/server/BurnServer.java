/*
 * Stand-in for the CD/DVD burning server that the client talks to. The real server drives writer
 * devices; this one answers the requests of the client's Command classes on one TCP port, with a
 * drive that holds one simulated disc. It keeps accounts, sessions and projects (stored as files in
 * its data folder), runs the burn, copy and blank jobs against the simulated disc, and hands the
 * making of ISO images to genisoimage. Every answer is computed from what it was sent and from its
 * state.
 *
 * Start: java stubs/server/BurnServer.java [options]
 *   --data DIR            data folder (a new temporary one)
 *   --account NAME:PASS   an account created at start (repeatable)
 *   --on F,G / --off F,G  capabilities of the greeting (all on but managedAccounts)
 *   --max-speed N --max-copies N
 *   --media A,B           media besides CD-R/CD-RW 74 and 80 (all seven)
 *   --disc LABEL          the disc in the drive (CD-RW 80), empty unless:
 *   --used-kb N --closed --user-id ID
 *   --step-ms N           pause between the steps of a job (300)
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.List;
import java.util.jar.*;
import java.util.stream.*;

public class BurnServer {
    static final String[] FEATURES = {"login", "managedAccounts", "writeProtection", "askForProjectInfo",
        "MD5FileSupport", "verifySupport", "mp3Support", "oggSupport", "audioCDSupport", "copySupport",
        "overburnSupport", "saveImageAs", "cdrdao"};

    int port = 12411;
    Path data;
    final Set<String> features = new LinkedHashSet<>(Arrays.asList(FEATURES));
    int maxSpeed = 52, maxCopies = 10, stepMillis = 300;
    List<String> media = Arrays.asList("CD-R 90", "DVD-R", "DVD-RW", "DVD+R", "DVD+RW", "DVD-RAM", "DVD+R DL");
    final Map<String, String> accounts = new HashMap<>();

    // the disc in the drive
    String discLabel = "CD-RW 80", discUserId = "";
    boolean discEmpty = true, discClosed = false;
    long discUsedKB = 0;

    // sessions and the writer, guarded by this
    final List<Conn> sessionQueue = new ArrayList<>();
    final Set<Conn> openSessions = new LinkedHashSet<>();
    final List<Job> writerQueue = new ArrayList<>();
    Job writing;
    int connections;

    public static void main(String[] args) throws Exception {
        BurnServer server = new BurnServer();
        server.features.remove("managedAccounts");
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--closed")) { server.discClosed = true; continue; }
            String v = args[++i];
            switch (a) {
                case "--data": server.data = Paths.get(v); break;
                case "--account": server.accounts.put(v.substring(0, v.indexOf(':')), v.substring(v.indexOf(':') + 1)); break;
                case "--on": server.features.addAll(Arrays.asList(v.split(","))); break;
                case "--off": server.features.removeAll(Arrays.asList(v.split(","))); break;
                case "--max-speed": server.maxSpeed = Integer.parseInt(v); break;
                case "--max-copies": server.maxCopies = Integer.parseInt(v); break;
                case "--media": server.media = v.isEmpty() ? List.of() : Arrays.asList(v.split(",")); break;
                case "--disc": server.discLabel = v; break;
                case "--used-kb": server.discUsedKB = Long.parseLong(v); server.discEmpty = server.discUsedKB == 0; break;
                case "--user-id": server.discUserId = v; break;
                case "--step-ms": server.stepMillis = Integer.parseInt(v); break;
                default: throw new IllegalArgumentException("unknown option " + a);
            }
        }
        if (server.data == null) server.data = Files.createTempDirectory("burnserver");
        server.serve();
    }

    void serve() throws IOException {
        Path tools = data.resolve("Server/tools");
        Files.createDirectories(tools);
        Files.createDirectories(data.resolve("projects"));
        Files.createDirectories(data.resolve("sessions"));
        // the tool that PutFiles links beside an MD5 sums file
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(tools.resolve("MD5Verify.jar")), new Manifest())) {
            jar.putNextEntry(new JarEntry("README"));
            jar.write("Placeholder of the stand-in server: the real tool checks the files of a disc against its MD5 sums file.\n".getBytes(StandardCharsets.UTF_8));
        }
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("listening on port " + port + ", data in " + data);
        while (true) {
            Socket socket = listener.accept();
            socket.setTcpNoDelay(true);
            Conn conn = new Conn(socket);
            new Thread(conn::run).start();
        }
    }

    static long capacityKB(String label) {
        if (label.startsWith("DVD")) return (label.contains(" DL") ? 8152 : 4482) * 1024L;
        return (label.endsWith("90") ? 800 : label.endsWith("80") ? 700 : 650) * 1024L;
    }

    static boolean rewritable(String label) {
        return label.contains("RW") || label.contains("RAM");
    }

    // %xx and %uxxxx, as the client escapes
    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c > ' ' && c < 127 && c != '%') b.append(c);
            else if (c < 256) b.append(String.format("%%%02x", (int) c));
            else b.append(String.format("%%u%04x", (int) c));
        }
        return b.toString();
    }

    static String unesc(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != '%') {
                b.append(s.charAt(i));
                continue;
            }
            int len = s.charAt(i + 1) == 'u' ? 4 : 2, from = len == 4 ? i + 2 : i + 1;
            b.append((char) Integer.parseInt(s.substring(from, from + len), 16));
            i = from + len - 1;
        }
        return b.toString();
    }

    static long kb(long bytes) {
        return (bytes + 1023) / 1024;
    }

    static List<Path> filesUnder(Path dir) throws IOException {
        if (!Files.exists(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.walk(dir, FileVisitOption.FOLLOW_LINKS)) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS)) Files.createDirectories(target);
                else {
                    Files.createDirectories(target.getParent());
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING, LinkOption.NOFOLLOW_LINKS);
                }
            }
        }
    }

    // playing time of an audio track, from its header
    static long seconds(Path file) {
        String name = file.getFileName().toString().toLowerCase();
        try {
            byte[] b = Files.readAllBytes(file);
            if (name.endsWith(".wav")) {
                long byteRate = 0;
                for (int i = 12; i + 8 <= b.length; ) {
                    String id = new String(b, i, 4, StandardCharsets.ISO_8859_1);
                    long size = le(b, i + 4, 4);
                    if (id.equals("fmt ")) byteRate = le(b, i + 16, 4);
                    if (id.equals("data")) return byteRate > 0 ? size / byteRate : 0;
                    i += 8 + size + (size & 1);
                }
            } else if (name.endsWith(".ogg")) {
                int header = 27 + (b[26] & 0xff);
                long rate = le(b, header + 12, 4);
                for (int i = b.length - 14; i >= 0; i--)
                    if (b[i] == 'O' && b[i + 1] == 'g' && b[i + 2] == 'g' && b[i + 3] == 'S') return le(b, i + 6, 8) / rate;
            } else if (name.endsWith(".mp3")) {
                int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
                for (int i = 0; i + 2 < b.length; i++)
                    if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0 && (b[i + 2] & 0xf0) != 0xf0 && (b[i + 2] & 0xf0) != 0)
                        return b.length * 8L / (kbps[(b[i + 2] & 0xf0) >> 4] * 1000L);
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    static long le(byte[] b, int offset, int length) {
        long v = 0;
        for (int i = length - 1; i >= 0; i--) v = (v << 8) | (b[offset + i] & 0xff);
        return v;
    }

    synchronized String statusPage() {
        StringBuilder page = new StringBuilder("<html><body><h1>Burning server</h1>");
        page.append("<p>Sessions open: ").append(openSessions.size()).append(", waiting: ").append(sessionQueue.size()).append("</p>");
        page.append("<p>Writer W0: ").append(writing == null ? "idle" : "busy with " + writing.kind + " for " + writing.conn.user())
            .append(", jobs waiting: ").append(writerQueue.size()).append("</p>");
        page.append("<p>Disc: ").append(discLabel).append(discEmpty ? ", empty" : ", " + discUsedKB + " KB used")
            .append(" of ").append(capacityKB(discLabel)).append(" KB").append(discClosed ? ", closed" : "")
            .append(discUserId.isEmpty() ? "" : ", user ID " + discUserId).append("</p>");
        page.append("<p><a href=\"/status.html\">Reload</a></p></body></html>");
        return page.toString();
    }

    static class Cancelled extends Exception {
        Cancelled(String reason) { super(reason); }
    }

    /** One client connection. */
    class Conn {
        final Socket socket;
        final int id;
        InputStream in;
        OutputStream out;
        String user;
        final Map<String, String> options = new HashMap<>();
        Job job;
        // the session: its name, its folder, its tracks (file names) and their modes
        String sessionName;
        Path sessionDir;
        final List<String[]> tracks = new ArrayList<>();
        Path lastTrackFile, uploadFile;
        OutputStream upload;

        Conn(Socket socket) {
            this.socket = socket;
            synchronized (BurnServer.this) { id = ++connections; }
        }

        String user() {
            return user == null ? "anonymous" : user;
        }

        void send(String line) {
            synchronized (this) {
                try {
                    out.write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                } catch (IOException e) {
                    // the client has left
                }
            }
        }

        String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != '\n') {
                if (c < 0) {
                    if (line.size() == 0) return null;
                    break;
                }
                if (c != '\r') line.write(c);
            }
            return line.toString(StandardCharsets.ISO_8859_1);
        }

        void receive(long size, OutputStream to) throws IOException {
            byte[] buf = new byte[65536];
            while (size > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, size));
                if (n < 0) throw new EOFException();
                if (to != null) to.write(buf, 0, n);
                size -= n;
            }
        }

        void run() {
            try {
                in = new BufferedInputStream(socket.getInputStream());
                out = new BufferedOutputStream(socket.getOutputStream());
                // a browser speaks first; the client waits for the greeting
                socket.setSoTimeout(200);
                in.mark(8);
                byte[] start = new byte[4];
                int n = 0;
                try {
                    for (int r = 0; n < 4 && r >= 0; r = in.read(start, n, 4 - n)) n += r;
                } catch (SocketTimeoutException e) {
                    // no request: the client
                }
                boolean http = n >= 4 && new String(start, StandardCharsets.ISO_8859_1).equals("GET ");
                in.reset();
                socket.setSoTimeout(0);
                if (http) {
                    while (!readLine().isEmpty()) { }
                    byte[] page = statusPage().getBytes(StandardCharsets.UTF_8);
                    send("HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " + page.length + "\r\n\r");
                    out.write(page);
                    out.flush();
                    return;
                }
                for (String f : features) send("HINT feature " + f);
                send("HINT maxSpeed " + maxSpeed);
                send("HINT maxCopies " + maxCopies);
                for (String m : media) send("HINT medium " + m);
                send("OK ready");
                for (String line = readLine(); line != null; line = readLine()) request(line);
            } catch (IOException e) {
                // the connection ended
            } finally {
                if (job != null && !job.offline) job.cancelled = true;
                closeSession();
                try { socket.close(); } catch (IOException e) { }
            }
        }

        void request(String line) throws IOException {
            System.out.println(id + "> " + line);
            if (line.matches("W\\d+ .*")) line = line.substring(line.indexOf(' ') + 1);
            String[] w = line.split(" ");
            String cmd = w[0];
            String[] a = new String[w.length - 1];
            for (int i = 1; i < w.length; i++) a[i - 1] = unesc(w[i]);
            Job running = job;
            if (running != null && running.thread.isAlive() && !running.offline) {
                // the lines a client sends while its job runs
                if (cmd.equals("noop")) {
                    running.cancelled = true;
                    running.join();
                    send("OK");
                    return;
                }
                if (cmd.equals("cancel")) { running.stopVerify = true; return; }
                if (cmd.equals("setBurnOffline")) {
                    synchronized (this) {
                        running.offline = true;
                        send("OK offline");
                    }
                    return;
                }
                if (cmd.startsWith("setAccept") && !cmd.equals("setAcceptKey")) { running.answer(cmd); return; }
                running.join();
            }
            if (cmd.equals("cancel") || cmd.equals("setBurnOffline") || (cmd.startsWith("setAccept") && !cmd.equals("setAcceptKey")))
                return;   // a late click: nothing waits for it
            if (features.contains("login") && user == null && !cmd.matches("login|newAccount|noop")) {
                if (cmd.startsWith("put")) receive(payload(cmd, a), null);
                send("ERR not logged in");
                return;
            }
            try {
                handle(cmd, a);
            } catch (IOException | RuntimeException e) {
                send("ERR " + e.getMessage());
            }
        }

        // the bytes that follow a request
        long payload(String cmd, String[] a) {
            if (cmd.equals("putFile")) return Long.parseLong(a[1]);
            if (cmd.equals("putFileContinue")) return Long.parseLong(a[0]);
            if (cmd.equals("putTrack")) return Long.parseLong(a[1]);
            return 0;
        }

        // a file of the session, its folders made
        Path newSessionFile(String name) throws IOException {
            needSession();
            Path p = sessionPath(name);
            Files.createDirectories(p.getParent());
            return p;
        }

        Path sessionPath(String name) {
            Path p = sessionDir.resolve(name.replaceFirst("^/+", "")).normalize();
            if (!p.startsWith(sessionDir)) throw new IllegalArgumentException("bad name " + name);
            return p;
        }

        // /PROJECT/PATH in a stored project of the user, /Server/... in the server's folder
        Path serverPath(String path) {
            Path root = path.startsWith("/Server/") || path.equals("/Server") ? data : data.resolve("projects").resolve(user());
            Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!p.startsWith(root)) throw new IllegalArgumentException("bad path " + path);
            return p;
        }

        Path projectDir(String name) {
            return serverPath("/" + name);
        }

        void handle(String cmd, String[] a) throws IOException {
            switch (cmd) {
                case "noop": send("OK"); return;
                case "login":
                    if (!a[1].equals(accounts.get(a[0]))) { send("ERR login failed"); return; }
                    user = a[0];
                    send("OK");
                    return;
                case "newAccount":
                    synchronized (accounts) {
                        if (accounts.containsKey(a[0])) { send("ERR user exists"); return; }
                        String password = "";
                        SecureRandom random = new SecureRandom();
                        for (int i = 0; i < 8; i++) password += "abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31));
                        accounts.put(a[0], password);
                        System.out.println("MAIL to " + a[1] + "\n  Subject: your account\n  User name: " + a[0]
                            + "\n  Password: " + password);
                    }
                    send("OK");
                    return;
                case "changePassword":
                    if (user == null) { send("ERR not logged in"); return; }
                    synchronized (accounts) { accounts.put(user, a[0]); }
                    send("OK");
                    return;
                case "newSession":
                case "openSession":
                    if (cmd.equals("openSession") && !Files.isDirectory(projectDir(a[0]))) { send("ERR no such project"); return; }
                    startJob(cmd, a);
                    return;
                case "closeSession": closeSession(); send("OK"); return;
                case "listProjects": listProjects(); return;
                case "loadProject": loadProject(a[0]); return;
                case "getSessionInfo": {
                    needSession();
                    Path dir = sessionPath(a[0]);
                    send("HINT files " + filesUnder(dir).stream().filter(p -> !isTrack(p)).count());
                    send("HINT tracks " + tracks.stream().filter(t -> !t[1].equals("inf")).count());
                    send("OK");
                    return;
                }
                case "list": {
                    Path dir = serverPath(a[0]);
                    if (!Files.isDirectory(dir)) { send("ERR no directory"); return; }
                    try (Stream<Path> s = Files.list(dir)) {
                        for (Path p : s.sorted().collect(Collectors.toList()))
                            send("HINT " + esc(p.getFileName() + (Files.isDirectory(p) ? "/" : "")) + " " + (Files.isDirectory(p) ? 0 : Files.size(p)));
                    }
                    send("OK");
                    return;
                }
                case "stat": {
                    Path p = serverPath(a[0]);
                    if (!Files.exists(p)) { send("ERR no such file"); return; }
                    if (Files.isDirectory(p)) {
                        List<Path> files = filesUnder(p);
                        long kb = 0;
                        for (Path f : files) kb += 2 * ((Files.size(f) + 2047) / 2048);
                        send("HINT type d");
                        send("HINT size 0");
                        send("HINT seconds " + (10L * files.size() * 1000000000L + kb));
                    } else {
                        send("HINT type f");
                        send("HINT size " + Files.size(p));
                        send("HINT seconds " + seconds(p));
                    }
                    send("OK");
                    return;
                }
                case "putFile": {
                    long size = Long.parseLong(a[1]);
                    if (sessionDir == null) { receive(size, null); send("ERR no session"); return; }
                    Path p = newSessionFile(a[0]);
                    try (OutputStream o = Files.newOutputStream(p)) { receive(size, o); }
                    attributes(p, a[2], a[3]);
                    send("OK");
                    return;
                }
                case "putFileStart": {
                    uploadFile = newSessionFile(a[0]);
                    upload = Files.newOutputStream(uploadFile);
                    send("OK");
                    return;
                }
                case "putFileContinue":
                    receive(Long.parseLong(a[0]), upload);
                    send("OK");
                    return;
                case "putFileEnd":
                    upload.close();
                    upload = null;
                    attributes(uploadFile, a[0], a[1]);
                    send("OK");
                    return;
                case "putDummy": {
                    // a file of this machine: the image takes it from where it is
                    Path p = newSessionFile(a[0]);
                    Files.deleteIfExists(p);
                    Files.createSymbolicLink(p, Paths.get(a[4]));
                    send("OK");
                    return;
                }
                case "mkdir":
                    needSession();
                    Files.createDirectories(sessionPath(a[0]));
                    send("OK");
                    return;
                case "linkFile": linkFile(a); return;
                case "putTrack": {
                    long size = Long.parseLong(a[1]);
                    if (sessionDir == null) { receive(size, null); send("ERR no session"); return; }
                    if (!a[0].equals("continue")) lastTrackFile = newTrack(a[0]);
                    try (OutputStream o = Files.newOutputStream(lastTrackFile, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                        receive(size, o);
                    }
                    send("OK");
                    return;
                }
                case "linkTrack": {
                    needSession();
                    Path from = serverPath(a[0]);
                    if (!Files.isRegularFile(from)) { send("ERR no such file"); return; }
                    Files.copy(from, newTrack(a[1]));
                    send("OK");
                    return;
                }
                case "resetOptions": options.clear(); send("OK"); return;
                case "burnSession":
                case "burnCopy":
                case "blank":
                    startJob(cmd, a);
                    return;
                default:
                    if (cmd.startsWith("set")) {
                        options.put(cmd, String.join(" ", a));
                        send("OK");
                        return;
                    }
                    send("ERR unknown command " + cmd);
            }
        }

        void needSession() {
            if (sessionDir == null) throw new IllegalStateException("no session");
        }

        void attributes(Path p, String attr, String mtime) throws IOException {
            Files.setLastModifiedTime(p, java.nio.file.attribute.FileTime.fromMillis(Long.parseLong(mtime) * 1000));
            p.toFile().setExecutable((Integer.parseInt(attr, 8) & 0111) != 0, false);
        }

        boolean isTrack(Path p) {
            return p.getParent().equals(sessionDir) && tracks.stream().anyMatch(t -> t[0].equals(p.getFileName().toString()));
        }

        // a new track file: 01.wav, 01.inf (the info file of track 01), 02.ogg, 03.iso ...
        Path newTrack(String mode) {
            long n = tracks.stream().filter(t -> !t[1].equals("inf")).count();
            String name = String.format("%02d.%s", mode.equals("inf") ? n : n + 1, mode.equals("image") ? "iso" : mode);
            tracks.add(new String[] {name, mode});
            return sessionDir.resolve(name);
        }

        void linkFile(String[] a) throws IOException {
            needSession();
            Path from = serverPath(a[0]);
            if (!Files.exists(from)) { send("ERR no such file " + a[0]); return; }
            Path to = newSessionFile(a[1]);
            if (Files.isDirectory(from)) copyTree(from, to);
            else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            if (a.length > 2 && a[2].equals("md5")) {
                for (Path f : filesUnder(to)) {
                    try {
                        byte[] sum = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f));
                        StringBuilder hex = new StringBuilder();
                        for (byte b : sum) hex.append(String.format("%02x", b & 0xff));
                        send("710 " + hex + "  " + esc(sessionDir.relativize(f).toString()));
                    } catch (java.security.NoSuchAlgorithmException e) {
                        throw new IOException(e);
                    }
                }
            }
            send("OK");
        }

        void listProjects() throws IOException {
            Path dir = data.resolve("projects").resolve(user());
            if (Files.isDirectory(dir))
                try (Stream<Path> s = Files.list(dir)) {
                    for (Path p : s.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
                        List<String> meta = Files.readAllLines(Paths.get(p + ".meta"));
                        Set<String> trackFiles = new HashSet<>();
                        long trackCount = 0, bytes = 0;
                        for (String m : meta)
                            if (m.startsWith("track ")) {
                                trackFiles.add(m.split(" ")[1]);
                                if (!m.endsWith(" inf")) trackCount++;
                            }
                        long files = 0;
                        for (Path f : filesUnder(p)) {
                            bytes += Files.size(f);
                            if (!(f.getParent().equals(p) && trackFiles.contains(f.getFileName().toString()))) files++;
                        }
                        send("HINT " + esc(p.getFileName().toString()) + " " + files + " " + trackCount + " " + kb(bytes)
                            + " " + Files.getLastModifiedTime(Paths.get(p + ".meta")).toMillis() / 1000);
                    }
                }
            send("OK");
        }

        // the lines that rebuild the project's tree in the client
        void loadProject(String name) throws IOException {
            Path dir = projectDir(name);
            if (!Files.isDirectory(dir)) { send("ERR no such project"); return; }
            List<String> meta = Files.readAllLines(Paths.get(dir + ".meta"));
            List<String> entries = new ArrayList<>();
            for (String m : meta) {
                if (m.startsWith("type ") || m.startsWith("medium ")) send("HINT " + m);
                if (m.startsWith("track ") && !m.endsWith(" inf")) entries.add(m.split(" ")[1]);
            }
            if (entries.isEmpty())
                try (Stream<Path> s = Files.list(dir)) {
                    s.sorted().forEach(p -> entries.add(p.getFileName().toString()));
                }
            for (String e : entries) send("HINT add " + esc("server:/" + name + "/" + e) + " /");
            for (String m : meta) if (m.startsWith("boot ")) send("HINT boot " + esc(m.substring(5)));
            send("OK");
        }

        void closeSession() {
            Job running = job;
            if (running != null && running.thread.isAlive()) {
                // a job burning offline goes on with the session, which is closed once, when it ends
                if (!running.closeAfter) {
                    running.closeAfter = true;
                    new Thread(() -> {
                        running.join();
                        closeSession();
                    }).start();
                }
                return;
            }
            synchronized (BurnServer.this) {
                openSessions.remove(this);
                BurnServer.this.notifyAll();
            }
            try {
                if (sessionDir != null) deleteTree(sessionDir);
            } catch (IOException e) {
                System.out.println("closeSession: " + e);
            }
            sessionDir = null;
            sessionName = null;
            tracks.clear();
        }

        void startJob(String kind, String[] args) {
            job = new Job(this, kind, args);
            job.thread.start();
        }

        // stores the session as the user's project of its name
        void storeProject(String medium) throws IOException {
            Path dir = projectDir(sessionName);
            deleteTree(dir);
            Files.createDirectories(dir.getParent());
            copyTree(sessionDir, dir);
            List<String> meta = new ArrayList<>();
            boolean audio = tracks.stream().anyMatch(t -> t[1].matches("wav|mp3|ogg"));
            meta.add("type " + (audio ? "audio" : tracks.isEmpty() ? "data" : "image"));
            meta.add("medium " + medium);
            if (options.containsKey("setBootImage")) meta.add("boot " + options.get("setBootImage"));
            for (String[] t : tracks) meta.add("track " + t[0] + " " + t[1]);
            Files.write(Paths.get(dir + ".meta"), meta);
        }
    }

    /** A request that runs while the client may still send noop, cancel, setBurnOffline and the answers to prompts. */
    class Job {
        final Conn conn;
        final String kind;
        final String[] args;
        final Thread thread;
        volatile boolean cancelled, offline, stopVerify;
        // a close of the session waits for the job
        boolean closeAfter;
        final Set<String> answers = Collections.synchronizedSet(new HashSet<>());

        Job(Conn conn, String kind, String[] args) {
            this.conn = conn;
            this.kind = kind;
            this.args = args;
            thread = new Thread(this::run);
        }

        void join() {
            try { thread.join(); } catch (InterruptedException e) { }
        }

        void answer(String line) {
            answers.add(line);
        }

        void send(String line) {
            synchronized (conn) {
                if (!offline) conn.send(line);
            }
        }

        void writer(String line) {
            send("W0 " + line);
        }

        void check() throws Cancelled {
            if (cancelled) throw new Cancelled("cancelled by the user");
        }

        void pause() throws Cancelled {
            try { Thread.sleep(stepMillis); } catch (InterruptedException e) { }
            check();
        }

        // a prompt whose answer the job waits for
        void ask(String prompt, String answer) throws Cancelled {
            writer(prompt);
            while (!answers.contains(answer)) {
                try { Thread.sleep(20); } catch (InterruptedException e) { }
                check();
            }
        }

        void run() {
            try {
                switch (kind) {
                    case "newSession": case "openSession": session(); break;
                    default: burn();
                }
            } catch (Cancelled e) {
                send("ERR " + e.getMessage());
            } catch (Exception e) {
                send("ERR " + e);
            }
        }

        void session() throws Exception {
            synchronized (BurnServer.this) {
                if (!openSessions.contains(conn)) {
                    waitInQueue(sessionQueue, conn, openSessions::isEmpty);
                    openSessions.add(conn);
                }
            }
            if (conn.sessionDir != null) deleteTree(conn.sessionDir);
            conn.tracks.clear();
            conn.sessionDir = data.resolve("sessions").resolve(conn.id + "-" + System.nanoTime());
            Files.createDirectories(conn.sessionDir);
            if (kind.equals("openSession")) {
                conn.sessionName = args[0];
                Path project = conn.projectDir(args[0]);
                copyTree(project, conn.sessionDir);
                for (String m : Files.readAllLines(Paths.get(project + ".meta")))
                    if (m.startsWith("track ")) conn.tracks.add(m.substring(6).split(" "));
                send("HINT files " + filesUnder(conn.sessionDir).stream().filter(p -> !conn.isTrack(p)).count());
                send("HINT tracks " + conn.tracks.stream().filter(t -> !t[1].equals("inf")).count());
            } else {
                conn.sessionName = args.length > 0 ? args[0] : "project-" + new java.text.SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            }
            send("OK");
        }

        // waits, holding the server's lock, until the entry is first in the queue and free holds;
        // its rank goes to the client while it waits
        <T> void waitInQueue(List<T> queue, T entry, java.util.function.BooleanSupplier free) throws Cancelled {
            queue.add(entry);
            try {
                int rank = -1;
                while (true) {
                    int now = queue.indexOf(entry) + 1;
                    if (now == 1 && free.getAsBoolean()) return;
                    if (now != rank) send("HINT rank " + (rank = now));
                    try { BurnServer.this.wait(100); } catch (InterruptedException e) { }
                    check();
                }
            } finally {
                queue.remove(entry);
                BurnServer.this.notifyAll();
            }
        }

        void acquireWriter() throws Cancelled {
            synchronized (BurnServer.this) {
                waitInQueue(writerQueue, this, () -> writing == null);
                writing = this;
            }
        }

        void burn() throws Exception {
            acquireWriter();
            try {
                burnWithWriter();
            } finally {
                synchronized (BurnServer.this) {
                    writing = null;
                    BurnServer.this.notifyAll();
                }
            }
        }

        // progress lines of one write of KB kilobytes
        void write(long kb, boolean dvd, String log) throws Cancelled {
            long mb = (kb + 1023) / 1024;
            writer("HINT " + (dvd ? "growisofs started" : "cdrecord started"));
            writer("CDRECORD " + log);
            for (int step = 1; step <= 4; step++) {
                pause();
                if (dvd) writer("HINT percentDone " + 25 * step + ".0");
                else writer("HINT Track 01: " + mb * step / 4 + " of " + mb + " MB written.");
                writer("CDRECORD Track 01: " + mb * step / 4 + " of " + mb + " MB written.");
            }
        }

        /**
         * Nothing is compared: each step only sleeps and reports no differences for another
         * quarter of kb.
         */
        void verify(long kb) throws Cancelled {
            writer("HINT verifying");
            for (int step = 1; step <= 4 && !stopVerify; step++) {
                pause();
                writer("HINT percentDone " + 25 * step + ".0");
                writer("CDWVERIFY " + kb * step / 4 + " of " + kb + " KB compared, no differences");
            }
            if (stopVerify) writer("CDWVERIFY verifying cancelled");
        }

        void burnWithWriter() throws Exception {
            Map<String, String> o = conn.options;
            boolean iso = o.getOrDefault("setWriter", "").contains("ISO") && o.containsKey("setSaveImageAs");
            boolean copy = kind.equals("burnCopy"), blank = kind.equals("blank");
            long total = capacityKB(discLabel);
            writer("199 " + "0,0,0 " + discLabel + (discEmpty ? " (empty)" : " (" + discUsedKB + " KB used)"));
            pause();
            if (!iso) {
                writer("INFO " + (copy ? "Please insert the master CD into the drive No. 0" : "Please insert a CD-R(W) into the drive No. 0"));
                writer("INFO ");
            }
            writer("HINT writer reserved");
            pause();
            if (!iso) {
                String medium = o.get("setMedium");
                if (medium != null && !discLabel.startsWith(medium)) ask("901 " + discLabel, "setAcceptMedium");
                if (o.containsKey("setRejectEmptyCD") && discEmpty) ask("902", "setAcceptEmptyCD");
                String key = o.get("setAcceptKey");
                if (key != null && !discEmpty && !discUserId.isEmpty() && !discUserId.equals(key))
                    ask("903 " + discUserId, "setAcceptKey2");
                if (o.containsKey("setRejectWithoutUserID") && !discEmpty && discUserId.isEmpty())
                    ask("904", "setAcceptWithoutUserID");
                if (o.containsKey("setWaitForEmptyCD") && !discEmpty) {
                    writer("HINT Medium not empty -> eject");
                    while (!discEmpty) pause();
                }
                if (blank && !rewritable(discLabel)) {
                    writer("HINT Medium not rewritable -> eject");
                    while (!rewritable(discLabel)) pause();
                }
            }
            writer("HINT CD detected");
            pause();
            boolean simulate = o.containsKey("setLaserOff");
            if (blank) {
                writer("HINT blanking TOC");
                writer("CDRECORD Blanking " + (args[0].equals("all") ? "the entire disc" : "the table of contents"));
                for (int step = 1; step <= (args[0].equals("all") ? 8 : 2); step++) pause();
                if (!simulate) clearDisc();
                send("OK");
                return;
            }
            long kb;
            Path image = null;
            if (copy) {
                if (discEmpty) throw new Cancelled("the master disc is empty");
                writer("CDRECORD Reading the master: " + discUsedKB + " KB");
                pause();
                kb = discUsedKB;
            } else {
                if (conn.sessionDir == null) throw new Cancelled("no session");
                if (filesUnder(conn.sessionDir).isEmpty()) throw new Cancelled("the session is empty");
                if (conn.tracks.isEmpty()) {
                    image = iso ? Paths.get(o.get("setSaveImageAs")) : Files.createTempFile(data, "image", ".iso");
                    makeImage(image);
                    kb = kb(Files.size(image));
                } else {
                    kb = 0;
                    for (Path f : filesUnder(conn.sessionDir)) kb += kb(Files.size(f));
                }
            }
            boolean dvd = discLabel.startsWith("DVD");
            long overhead = dvd ? 0 : 13500;
            if (iso) {
                writer("CDRECORD ISO image written to " + image + ": " + kb + " KB");
                conn.storeProject(discLabel);
                send("OK");
                return;
            }
            try {
                boolean blankFirst = o.containsKey("setBlankTOC");
                if (blankFirst) {
                    if (!rewritable(discLabel)) throw new Cancelled("the disc is not rewritable");
                    writer("HINT blanking TOC");
                    pause();
                    if (!simulate) clearDisc();
                }
                if (o.containsKey("setFormat") && rewritable(discLabel) && dvd) {
                    writer("HINT dvd-format started");
                    pause();
                }
                if (discClosed && !copy) throw new Cancelled("the disc is closed");
                boolean fresh = discEmpty || copy;
                long oldFree = fresh ? total : total - discUsedKB;
                long needed = copy ? kb : kb + overhead + (fresh && !dvd ? 9000 : 0);
                long limit = o.containsKey("setOverburn") ? oldFree + oldFree / 10 : oldFree;
                if (needed > limit)
                    throw new Cancelled("the data do not fit on the medium: " + needed + " KB needed, " + oldFree + " KB free");
                int copies = Integer.parseInt(o.getOrDefault("setCopies", "1"));
                for (int c = 1; c <= copies; c++) {
                    write(kb, dvd, "Starting to write " + discLabel + (simulate ? " in simulation" : "") + ", copy " + c + " of " + copies
                        + (o.containsKey("setSpeed") ? " at speed " + o.get("setSpeed") : ""));
                    if (!dvd) writer("HINT fixating");
                    pause();
                }
                boolean close = o.containsKey("setCloseCD") || o.containsKey("setDAO");
                if (close) writer("HINT CD was closed");
                long newFree = Math.max(0, oldFree - needed);
                writer("HINT capacity " + total + " " + oldFree + " " + newFree);
                if (!simulate) {
                    discEmpty = false;
                    discUsedKB = total - newFree;
                    discClosed = close;
                    if (!copy) discUserId = o.getOrDefault("setWriteProtection", "");
                }
                if (o.containsKey("setVerify")) verify(kb);
                if (!copy) conn.storeProject(discLabel);
                System.out.println(kind + " for " + conn.user() + " on " + discLabel + ": capacity " + total + " " + oldFree + " " + newFree);
                send("OK");
            } finally {
                if (image != null && !iso) Files.deleteIfExists(image);
            }
        }

        /**
         * The disc is a set of fields in this server, changed only by jobs; no drive is read or
         * written.
         */
        void clearDisc() {
            discEmpty = true;
            discUsedKB = 0;
            discClosed = false;
            discUserId = "";
        }

        // genisoimage makes the image; its lines go to the client's log
        void makeImage(Path image) throws Exception {
            Map<String, String> o = conn.options;
            List<String> cmd = new ArrayList<>(Arrays.asList("genisoimage", "-o", image.toString(), "-f"));
            if (o.containsKey("setJoliet")) cmd.add("-J");
            if (o.containsKey("setRockRidge")) cmd.add("-R");
            if (o.containsKey("setHFS")) cmd.add("-hfs");
            if (o.containsKey("setDVDVideo")) cmd.add("-dvd-video");
            if (o.containsKey("setVolumeID")) cmd.addAll(Arrays.asList("-V", o.get("setVolumeID")));
            if (o.containsKey("setBootImage"))
                cmd.addAll(Arrays.asList("-b", o.get("setBootImage").substring(1), "-c", "boot.catalog", "-no-emul-boot"));
            cmd.add(conn.sessionDir.toString());
            writer("HINT making image");
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String last = "";
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line = r.readLine(); line != null; line = r.readLine()) writer("MKISOFS " + (last = line));
            }
            if (p.waitFor() != 0) throw new Cancelled("making the image failed: " + last);
            writer("HINT image ready");
        }
    }
}
