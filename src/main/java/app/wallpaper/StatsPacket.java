package app.wallpaper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One upload to the statistics server: the bytes sent, the address list they go to, and the files
 * they were read from, deleted once the server has them.
 */
class StatsPacket {
    AddressType address = AddressType.stat_url;
    final ByteArrayOutputStream body = new ByteArrayOutputStream();
    final List<File> files = new ArrayList<File>();
}
