// Stand-in for the IVT module's own settings: init report, class of device, profiles, scan mode, paired list, name, address, version.
package com.tallenix.android.hkserver.host.ivt;

/** Answers from the core state held in {@link IvtModule}. */
final class IvtCorePart implements IvtModule.Part {

    @Override
    public void onPowerUp(IvtModule bt) {
        bt.send("SNKINIT");
    }

    @Override
    public boolean onCommand(IvtModule bt, String body, String param) {
        switch (body) {
            case "SCOD":
                bt.classOfDevice = param;
                bt.send("SCOD 0");
                return true;
            case "SPRO":
                bt.profiles = param;
                bt.send("SPRO 0");
                return true;
            case "SCAN":
                bt.scanMode = Integer.parseInt(param.trim());
                bt.send("SCAN 0");
                return true;
            case "GPRL":
                synchronized (bt.paired) {
                    if (bt.paired.isEmpty()) {
                        bt.send("GPRL 0");
                    }
                    for (int i = 0; i < bt.paired.size(); i++) {
                        String[] d = bt.paired.get(i);
                        bt.send("GPRL " + bt.paired.size() + "," + i + "," + d[0] + "," + d[1]);
                    }
                }
                return true;
            case "GLDN":
                bt.send("GLDN 0," + bt.name);
                return true;
            case "SLDN":
                bt.name = param;
                bt.send("SLDN 0");
                return true;
            case "GLBD":
                bt.send("GLBD 0," + bt.mac);
                return true;
            case "GVER":
                bt.send("GVER " + bt.version);
                return true;
            default:
                return false;
        }
    }
}
