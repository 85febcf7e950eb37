// Stand-in for the phone in range of the IVT module and the module's links to it: inquiry, pairing, HFP (calls, audio, mic, DTMF) and A2DP/AVRCP (player, track info); the phone keeps its own contacts and call log.
package com.tallenix.android.hkserver.host.ivt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One phone. Link states are the module's numbers: HFP 1 ready, 3 connected, 4 ringing, 5 dialling,
 * 6 call active; A2DP 1 ready, 3 connected. A run makes the phone act with {@link #connect},
 * {@link #ring}, {@link #farEndAnswers} and {@link #hangUp}.
 */
public final class IvtPhonePart implements IvtModule.Part {
    /** How long one inquiry round lasts before the module reports it complete (INQC). */
    private static final long INQUIRY_MS = 400;

    public final String mac = "A4C1387F0E21";
    public final String name = "Mi 9";
    public final String classOfDevice = "5A020C";

    /** Contacts in the phone's memory, then on its SIM: {name, number, number...}. */
    public final List<String[]> contacts = new ArrayList<>();
    public final List<String[]> simContacts = new ArrayList<>();
    /** The phone's call log, oldest first: {type (2 in, 3 out, 4 missed), number, time yyyyMMddTHHmmss or "", name}. */
    public final List<String[]> calls = new ArrayList<>();
    /** The player's tracks, {title, artist, album}. */
    public final String[][] tracks = {
            {"Blue Moon", "Nat King Cole", "Classics"},
            {"月亮代表我的心", "邓丽君", "岛国之情歌"},
            {"Autumn Leaves", "Eva Cassidy", "Songbird"}};

    public volatile int hfp = 1;
    public volatile int a2dp = 1;
    public volatile String callNumber = "";
    public volatile boolean audioInCar = false;
    public volatile boolean micMuted = false;
    public final List<String> dtmf = new ArrayList<>();
    public volatile int track = 0;
    public volatile boolean playing = false;
    public volatile int battery = 4;
    public volatile int signal = 5;
    public volatile int hfpGain = -1;
    public volatile int a2dpGain = -1;

    private boolean mIncoming = false;
    private boolean mAnswered = false;
    private ScheduledFuture<?> mInquiry;
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ivt.standin.phone");
        t.setDaemon(true);
        return t;
    });

    /**
     * The phone book and call log start from these fixed entries each time the part is built,
     * where a real phone reports whatever its user has stored and called.
     */
    public IvtPhonePart() {
        contacts.add(new String[] {"张三", "13800138000", "021-66668888"});
        contacts.add(new String[] {"李四", "13912345678"});
        contacts.add(new String[] {"王五", "13700001111"});
        contacts.add(new String[] {"赵六", "13655556666"});
        contacts.add(new String[] {"Alice", "15011112222"});
        contacts.add(new String[] {"Bob", "15133334444"});
        contacts.add(new String[] {"陈七", "18600007777"});
        contacts.add(new String[] {"刘备", "18899990000"});
        contacts.add(new String[] {"关羽", "17712340000"});
        contacts.add(new String[] {"Mom", "13011110000"});
        contacts.add(new String[] {"张飞", "13322223333"});
        contacts.add(new String[] {"Zoe", "18955554444"});
        simContacts.add(new String[] {"营业厅", "10086"});
        calls.add(new String[] {"4", "13912345678", "20261201T083000", "李四"});
        calls.add(new String[] {"2", "15011112222", "20261203T121500", "Alice"});
        calls.add(new String[] {"4", "17000000000", "", ""});
    }

    @Override
    public void onPowerUp(IvtModule bt) {
        synchronized (bt) {
            hfp = 1;
            a2dp = 1;
            playing = false;
            callNumber = "";
            audioInCar = false;
            stopInquiry();
        }
    }

    @Override
    public boolean onCommand(IvtModule bt, String body, String param) {
        String p = param == null ? "" : param.trim();
        switch (body) {
            case "INQU":
                bt.send("INQU 0");
                stopInquiry();
                if (p.equals("0")) {
                    bt.send("INQC");
                } else {
                    // A real Bluetooth inquiry reports whatever devices are in range and can take
                    // seconds; here one round always reports only this one phone, after a fixed
                    // 400 ms, then ends with INQC.
                    mInquiry = mTimer.schedule(() -> inquiryRound(bt), INQUIRY_MS, TimeUnit.MILLISECONDS);
                }
                return true;
            case "GRDN":
                bt.send(p.equals(mac) ? "GRDN 0," + mac + "," + name : "GRDN 1," + p + ",");
                return true;
            case "PAIR":
                if (!p.equals(mac)) {
                    bt.send("PAIR 1," + p);
                    return true;
                }
                addPaired(bt);
                bt.send("PAIR 0," + mac);
                // paired from the car, the phone connects its hands-free and audio links
                connectLinks(bt);
                return true;
            case "DPRD":
                boolean all = p.equals("00000000000");
                synchronized (bt.paired) {
                    bt.paired.removeIf(d -> all || d[0].equals(p));
                }
                bt.send("DPRD 0," + p);
                if ((all || p.equals(mac)) && hfp >= 3) {
                    dropLinks(bt);
                }
                return true;
            case "HFCONN":
                if (!p.equals(mac) || !isPaired(bt)) {
                    bt.send("HFCONN 1," + p + ",");
                    return true;
                }
                connectLinks(bt);
                return true;
            case "HFDISC":
                if (hfp < 3) {
                    bt.send("HFDISC 1," + p);
                    return true;
                }
                bt.send("HFDISC 0," + mac);
                hfp = 1;
                callNumber = "";
                audioInCar = false;
                bt.send("HFSTAT 1");
                return true;
            case "A2DPCONN":
                if (!p.equals(mac) || hfp < 3) {
                    bt.send("A2DPCONN 1," + p);
                    return true;
                }
                connectA2dp(bt);
                return true;
            case "A2DPDISC":
                a2dp = 1;
                playing = false;
                bt.send("A2DPDISC 0," + mac);
                bt.send("A2DPSTAT 1");
                return true;
            case "MAPCCONN":
            case "MAPCDISC":
            case "GLKEY":
                bt.send(body + " 0");
                return true;
            case "HFSVGS":
                hfpGain = Integer.parseInt(p);
                bt.send("HFSVGS 0");
                return true;
            case "A2DPSVGS":
                a2dpGain = Integer.parseInt(p);
                bt.send("A2DPSVGS 0");
                return true;
            case "HFDIAL":
                dial(bt, p);
                return true;
            case "HFANSW":
                if (hfp != 4) {
                    bt.send("HFANSW 1");
                    return true;
                }
                bt.send("HFANSW 0");
                mAnswered = true;
                hfp = 6;
                audioInCar = true;
                bt.send("HFSTAT 6");
                bt.send("HFAUDIO 1");
                return true;
            case "HFCHUP":
                if (hfp < 4) {
                    bt.send("HFCHUP 1");
                    return true;
                }
                bt.send("HFCHUP 0");
                endCall(bt);
                return true;
            case "HFDTMF":
                if (hfp != 6) {
                    bt.send("HFDTMF 1");
                    return true;
                }
                synchronized (dtmf) {
                    dtmf.add(p);
                }
                bt.send("HFDTMF 0");
                return true;
            case "HFCTRS":
                if (hfp < 4) {
                    bt.send("HFCTRS 1");
                    return true;
                }
                audioInCar = !audioInCar;
                bt.send("HFCTRS 0");
                bt.send("HFAUDIO " + (audioInCar ? 1 : 0));
                return true;
            case "HFMUTE":
                micMuted = p.equals("1");
                bt.send("HFMUTE 0");
                return true;
            case "AVRCPPLAY":
            case "AVRCPPAUSE":
            case "AVRCPSTOP":
            case "AVRCPFORWARD":
            case "AVRCPBACKWARD":
                player(bt, body);
                return true;
            default:
                return false;
        }
    }

    // ---- what a run makes the phone do ----

    /** The driver connects the phone from its own menu (pairing it with the module first if needed). */
    public void connect() {
        IvtModule bt = IvtModule.get();
        synchronized (bt) {
            if (!powered(bt) || hfp >= 3) {
                return;
            }
            addPaired(bt);
            connectLinks(bt);
        }
    }

    /** A call comes in from this number. */
    public void ring(String number) {
        IvtModule bt = IvtModule.get();
        synchronized (bt) {
            if (!powered(bt) || hfp != 3) {
                return;
            }
            hfp = 4;
            callNumber = number;
            mIncoming = true;
            mAnswered = false;
            bt.send("HFSTAT 4");
            bt.send("HFCCIN 1," + number);
        }
    }

    /** The called party picks up. */
    public void farEndAnswers() {
        IvtModule bt = IvtModule.get();
        synchronized (bt) {
            if (!powered(bt) || hfp != 5) {
                return;
            }
            hfp = 6;
            mAnswered = true;
            bt.send("HFSTAT 6");
        }
    }

    /** The call ends from the phone's side (the far end hangs up, or a ringing call is left). */
    public void hangUp() {
        IvtModule bt = IvtModule.get();
        synchronized (bt) {
            if (powered(bt) && hfp >= 4) {
                endCall(bt);
            }
        }
    }

    /** The phone's log entries of one type, newest first, as PBAP lists them (5 = all). */
    public List<String[]> callsOfType(int type) {
        List<String[]> list = new ArrayList<>();
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (type == 5 || calls.get(i)[0].equals(String.valueOf(type))) {
                    list.add(calls.get(i));
                }
            }
        }
        return list;
    }

    // ---- the module's side ----

    private void inquiryRound(IvtModule bt) {
        synchronized (bt) {
            if (!powered(bt)) {
                return;
            }
            bt.send("INQR " + mac + "," + classOfDevice + "," + name + ",");
            bt.send("INQC");
        }
    }

    private void stopInquiry() {
        if (mInquiry != null) {
            mInquiry.cancel(false);
            mInquiry = null;
        }
    }

    private boolean powered(IvtModule bt) {
        IvtPowerPart power = bt.part(IvtPowerPart.class);
        return power == null || power.on;
    }

    private boolean isPaired(IvtModule bt) {
        synchronized (bt.paired) {
            for (String[] d : bt.paired) {
                if (d[0].equals(mac)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addPaired(IvtModule bt) {
        if (!isPaired(bt)) {
            synchronized (bt.paired) {
                bt.paired.add(new String[] {mac, name});
            }
        }
    }

    /** Hands-free first; the phone then brings up its audio link and reports its indicators. */
    private void connectLinks(IvtModule bt) {
        hfp = 3;
        bt.send("HFCONN 0," + mac + ",");
        bt.send("HFSTAT 3");
        connectA2dp(bt);
        // The battery and signal levels are fixed field values sent once when the links come up;
        // nothing in this class reports later changes to them.
        bt.send("HFBATC " + battery);
        bt.send("HFSGNL " + signal);
    }

    private void connectA2dp(IvtModule bt) {
        a2dp = 3;
        bt.send("A2DPSTAT 3");
        bt.send("A2DPCONN 0," + mac);
        bt.send("AVRCPCONN 0," + mac);
    }

    private void dropLinks(IvtModule bt) {
        hfp = 1;
        a2dp = 1;
        playing = false;
        callNumber = "";
        bt.send("A2DPSTAT 1");
        bt.send("HFSTAT 1");
    }

    private void dial(IvtModule bt, String p) {
        String number = null;
        if (p.startsWith("0,")) {
            number = p.substring(2);
        } else if (p.equals("1")) {
            List<String[]> out = callsOfType(3);
            number = out.isEmpty() ? null : out.get(0)[1];
        }
        if (hfp != 3 || number == null || number.isEmpty()) {
            bt.send("HFDIAL 1");
            return;
        }
        bt.send("HFDIAL 0");
        hfp = 5;
        callNumber = number;
        mIncoming = false;
        mAnswered = false;
        audioInCar = true;
        bt.send("HFSTAT 5");
        bt.send("HFCCIN 2," + number);
        bt.send("HFAUDIO 1");
    }

    /** The phone logs the call (with the contact's name it knows) before it reports the line free. */
    private void endCall(IvtModule bt) {
        String type = !mIncoming ? "3" : mAnswered ? "2" : "4";
        String time = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date());
        synchronized (calls) {
            calls.add(new String[] {type, callNumber, time, contactName(callNumber)});
        }
        hfp = 3;
        callNumber = "";
        audioInCar = false;
        micMuted = false;
        bt.send("HFAUDIO 0");
        bt.send("HFSTAT 3");
    }

    private String contactName(String number) {
        for (List<String[]> book : List.of(contacts, simContacts)) {
            for (String[] c : book) {
                for (int i = 1; i < c.length; i++) {
                    if (c[i].replace("-", "").equals(number)) {
                        return c[0];
                    }
                }
            }
        }
        return "";
    }

    private void player(IvtModule bt, String body) {
        if (a2dp < 3) {
            bt.send(body + " 1");
            return;
        }
        bt.send(body + " 0");
        switch (body) {
            case "AVRCPPLAY":
                playing = true;
                bt.send("PLAYSTATUS 1");
                trackInfo(bt);
                break;
            case "AVRCPPAUSE":
                playing = false;
                bt.send("PLAYSTATUS 2");
                break;
            case "AVRCPSTOP":
                playing = false;
                bt.send("PLAYSTATUS 0");
                break;
            default:
                int n = tracks.length;
                // The player has only the three fixed tracks, and stepping wraps around them: with
                // n = 3, backward from track 0 gives (0 + 2) % 3 = 2, and forward from 2 gives (2
                // + 1) % 3 = 0.
                track = (track + (body.equals("AVRCPFORWARD") ? 1 : n - 1)) % n;
                trackInfo(bt);
                break;
        }
    }

    private void trackInfo(IvtModule bt) {
        bt.send("AVRCPTITLE " + tracks[track][0]);
        bt.send("AVRCPARTIST " + tracks[track][1]);
        bt.send("AVRCPALBUM " + tracks[track][2]);
    }
}
