// Stand-in for the IVT module's phone book client (PBAP): it connects to the phone and pulls its contacts, SIM contacts and call logs, parsed into PBCPARSEDATAIND lines.
package com.tallenix.android.hkserver.host.ivt;

import java.util.List;

/**
 * Answers from the contacts and call log that {@link IvtPhonePart} keeps. A pull is
 * "PBCPULLPB store,book,count,start": store 1 phone memory, 2 SIM; book 1 contacts, 2 incoming,
 * 3 outgoing, 4 missed, 5 all calls; count 0 asks for the size only.
 */
public final class IvtPbapPart implements IvtModule.Part {
    /** PBAP link: 1 ready, 3 connected. */
    public volatile int pbap = 1;
    /** Every pull the host made, as sent. */
    public final List<String> pulls = new java.util.ArrayList<>();

    @Override
    public void onPowerUp(IvtModule bt) {
        pbap = 1;
    }

    @Override
    public boolean onCommand(IvtModule bt, String body, String param) {
        IvtPhonePart phone = bt.part(IvtPhonePart.class);
        String p = param == null ? "" : param.trim();
        switch (body) {
            case "PBCGETPARSE":
                bt.send("PBCGETPARSE 1");
                return true;
            case "PBCSETPARSE":
                bt.send("PBCSETPARSE 0");
                return true;
            case "PBCCONN":
                if (!p.equals(phone.mac) || phone.hfp < 3) {
                    bt.send("PBCCONN 1," + p);
                    return true;
                }
                pbap = 3;
                bt.send("PBCCONN 0," + phone.mac);
                bt.send("PBCSTAT 3");
                return true;
            case "PBCDISC":
                pbap = 1;
                bt.send("PBCDISC 0");
                bt.send("PBCSTAT 1");
                return true;
            case "PBCPULLPB":
                synchronized (pulls) {
                    pulls.add(p);
                }
                pull(bt, phone, p.split(","));
                return true;
            default:
                return false;
        }
    }

    private void pull(IvtModule bt, IvtPhonePart phone, String[] f) {
        if (pbap < 3 || f.length < 4) {
            bt.send("PBCPULLCMTIND");
            return;
        }
        int store = Integer.parseInt(f[0]);
        int book = Integer.parseInt(f[1]);
        int count = Integer.parseInt(f[2]);
        int start = Integer.parseInt(f[3]);
        List<String[]> entries = book == 1 ? (store == 2 ? phone.simContacts : phone.contacts)
                : phone.callsOfType(book);
        if (count == 0) {
            bt.send("PBCPARSEDATAIND " + entries.size() + "," + book);
        }
        for (int i = start; count > 0 && i < start + count && i < entries.size(); i++) {
            String[] e = entries.get(i);
            if (book == 1) {
                // one line a number: the first opens the contact (1), the others add to it (2, 3 ...)
                for (int n = 1; n < e.length; n++) {
                    bt.send("PBCPARSEDATAIND " + n + "," + book + "," + e[n] + ",," + e[0]);
                }
            } else {
                bt.send("PBCPARSEDATAIND 1," + book + "," + e[1] + "," + e[2] + "," + e[3]);
            }
        }
        bt.send("PBCPULLCMTIND");
    }
}
