/*
 * While the owner transport's running flag is true, pulls datagrams from one channel of the client
 * transport with a 3000 ms timeout. It reassembles them in the client's shared imageBuffer,
 * imageLength and packetCount, and shows each completed image in the given view. Packet number 0
 * starts a new image, and the packet whose number reaches the last index triggers decoding. Any
 * exception is reported to the client's eventSink and polling continues.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanrino.ioioscript.ImageViewIF;

final class VideoReceiver implements Runnable {

    private ImageViewIF view;
    private int channel;
    private NetTransport client;
    private NetTransport owner;

    VideoReceiver(NetTransport client, NetTransport owner,
                  int channel, ImageViewIF view) {

        this.client = client;
        this.owner = owner;
        this.channel = channel;
        this.view = view;
    }

    @Override
    public final void run() {

        while (owner.running) {
            try {

                // Get the next packet.
                byte[] data = client.receiveDatagramBytes(channel, 3000);
                if (data != null) {

                    // Get packet number and number packets.
                    int packNum = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
                    int numPacks = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
                    // The payload starts at offset 8, so the header is eight bytes and bytes 4-7
                    // are not read.
                    int dataLen = data.length - 8;

                    // If first packet then start new image group.
                    if (packNum == 0) {
                        // Resetting both values discards any partial image left from an earlier
                        // group.
                        client.packetCount = 0;
                        client.imageLength = 0;
                    }

                    // Copy packet into image buffer.
                    System.arraycopy(data, 8, client.imageBuffer,
                            client.imageLength, dataLen);
                    // imageLength is the write offset for the next payload, so packets are
                    // appended in arrival order, not placed by packNum.
                    client.imageLength += dataLen;
                    client.packetCount++;

                    // If last packet then display image.
                    if (packNum >= numPacks - 1) {

                        // Check we received all packet.
                        if (client.packetCount < numPacks && DebugFlags.enabled)
                            Log.i(NetTransport.logTag, "WARNING: Only " +
                                    client.packetCount + " of " + numPacks + " packets received!");

                        // Decode image and set it in image view.
                        Bitmap bmp = BitmapFactory.decodeByteArray(client.imageBuffer,
                                0, client.imageLength);
                        // Decoding runs once packNum reaches numPacks - 1 (4 when there are five
                        // packets), even if fewer packets were counted.
                        view.replaceBitmap(bmp);
                        // The decoded bitmap's pixel memory is released as soon as replaceBitmap
                        // returns.
                        bmp.recycle();

                    }
                }
            } catch (Exception ex) {
                client.eventSink.OnError("ReceiveVideo failed: " + ex.toString());
            }
        }
    }
}
