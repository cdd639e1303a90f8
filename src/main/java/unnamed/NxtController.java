package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public class NxtController implements IBase {

    private Context context;

    public NxtController(Context context, IEvent eventListener) {
        this.context = context;
        this.eventListener = eventListener;
        connection = new BluetoothLink(this.context);
    }

    /**
     * Bit 0x80 on the command type tells the NXT not to send a reply; commands sent that way must
     * not be followed by readMessage.
     */
    private static byte DIRECT_COMMAND = 0x00;
    private static byte DIRECT_COMMAND_NO_REPLY = (byte) 0x80;
    private static byte SYSTEM_COMMAND = 0x01;
    private static byte SYSTEM_COMMAND_NO_REPLY = (byte) 0x81;
    private static byte PORT_1 = 0x00;
    private static byte PORT_2 = 0x01;
    private static byte PORT_3 = 0x02;
    private static byte PLAY_TONE = 0x03;
    private static byte PLAY_SOUND_FILE = 0x02;
    private static byte MESSAGE_WRITE = 0x09;
    private static byte MESSAGE_READ = 0x13;
    private static byte SET_OUTPUT_STATE = 0x04;
    private static byte GET_OUTPUT_STATE = 0x06;
    private static byte GET_INPUT_VALUES = 0x07;
    private static byte RESET_MOTOR_POSITION = 0x0A;
    private static byte REPLY_SUCCESS = 0x00;
    private static byte STOP_PROGRAM = 0x01;
    private static byte GET_CURRENT_PROGRAM_NAME = 0x11;
    private static byte SET_INPUT_MODE = 0x05;
    private static byte LS_WRITE = 0x0F;
    private static byte LS_READ = 0x10;
    private static byte SET_INPUT_TYPE = (byte) 0x84;
    private static byte FIND_FIRST = (byte) 0x86;
    private static byte FIND_NEXT = (byte) 0x87;
    private static byte MODE_MOTOR_ON = 0x01;
    private static byte MODE_BRAKE = 0x02;
    private static byte MODE_REGULATED = 0x04;
    private static byte REG_IDLE = 0x00;
    private static byte REG_MODE_SPEED = 0x01;
    private static byte REG_MODE_SYNC = 0x02;
    private static byte RUN_STATE_RUNNING = 0x20;
    private static byte NO_TURN_RATIO = 0x00;

    private static byte SENSOR_DEFAULT_MODE = 32;
    /**
     * -128 is the byte 0x80 used as the raw sensor mode.
     */
    private static byte SENSOR_RAW_MODE = -128;
    private static byte SENSOR_TYPE_TOUCH = 1;
    private static byte SENSOR_TYPE_LIGHT_ACTIVE = 5;
    private static byte SENSOR_TYPE_LIGHT_INACTIVE = 6;
    private static byte SENSOR_TYPE_SOUND_DB = 7;
    private static byte SENSOR_TYPE_SOUND_DBA = 8;
    private static byte SENSOR_ULTRASONIC_MODE = 11;
    private static byte COLOR_DETECT = 13;
    private static byte COLOR_RED = 14;
    private static byte COLOR_GREEN = 15;
    private static byte COLOR_BLUE = 16;
    private static byte COLOR_OFF = 17;

    private static byte SENSOR_NONE = 0;
    private static byte LS_GET_STATUS = 14;
    private static byte I2C_COMMAND_BYTE = 2;
    private static byte I2C_STATUS_PENDING = 32; //0x20
    private static byte I2C_STATUS_ERROR = -32; //(byte) 0xE0
    private static byte ULTRASONIC_SEND_CMD = 65; //0x41
    private static byte ULTRASONIC_READ_REG = 66; //0x42
    private static byte ULTRASONIC_CONTINUOUS = 1;
    static String TAG = "Nxt";
    volatile boolean connecting = false;
    private boolean reverse = false;
    BluetoothLink connection;
    String connectCallback;
    IEvent eventListener;
    String id;

    /**
     * Maps color numbers 1..6 to names; any other value gives an empty string.
     */
    public static String colorName(int n) {
        String s = "";
        switch (n) {
            case 1:
                s = "Black";
                break;
            case 2:
                s = "Blue";
                break;
            case 3:
                s = "Green";
                break;
            case 4:
                s = "Yellow";
                break;
            case 5:
                s = "Red";
                break;
            case 6:
                s = "White";
                break;
        }
        return s;
    }

    /**
     * Write to a low speed sensor register. Used to request data
     */
    private void writeI2c(byte deviceAddress, byte[] deviceTxCommand, byte rxLen) {
        byte[] buf = new byte[7];
        // Bytes 0 and 1 are overwritten with the length prefix by sendMessage; the TX command
        // bytes are appended after the 7-byte header.
        buf[0] = 0;// change length low byte
        buf[1] = 0; // change length high byte
        buf[2] = DIRECT_COMMAND_NO_REPLY;
        buf[3] = LS_WRITE;
        buf[4] = deviceAddress;
        // TX and RX lengths are truncated to a byte; callers pass two or three command bytes.
        buf[5] = (byte) deviceTxCommand.length;
        buf[6] = rxLen;

        sendMessage(concatBytes(buf, deviceTxCommand));
    }

    private void setMotorState(int motorOutputNumber, int speed, int mode, int regulationMode, int turnRatio,
            int runState, int tachoLimit) {
        try {

            byte[] buf = new byte[14];

            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = DIRECT_COMMAND_NO_REPLY;
            buf[3] = SET_OUTPUT_STATE;
            buf[4] = (byte) motorOutputNumber;
            buf[5] = (byte) speed;
            buf[6] = (byte) mode;
            buf[7] = (byte) regulationMode;
            // Turn ratio keeps only its low byte, so -100..100 becomes its two's-complement byte.
            buf[8] = (byte) (turnRatio & 0xff);
            buf[9] = (byte) runState;
            // Tacho limit is sent little-endian over four bytes. For example, 720 (two rotations)
            // becomes 0xD0, 0x02, 0x00, 0x00.
            buf[10] = (byte) (tachoLimit & 0xff);
            buf[11] = (byte) ((tachoLimit >>> 8) & 0x00ff);
            buf[12] = (byte) ((tachoLimit >>> 16) & 0x0000ff);
            buf[13] = (byte) (tachoLimit >>> 24);

            sendMessage(buf);
        } catch (Exception e) {
            Log.e(TAG, "SetMtrState failed!", e);
        }
    }

    private void sendMessage(byte[] message) {
        // While a connection attempt is in progress, every outgoing packet is dropped silently.
        // Callers that then call readMessage still block or read whatever arrives.
        if(connecting) {
            if (DebugLog.enabled) Log.d(TAG, "Can't send while connecting");
            return;
        }
        try {
            // The first two bytes are the Bluetooth length prefix, filled here for every outgoing
            // packet, so builders leave them zero. Only the low six bits are kept and the high
            // byte is always 0. A 7-byte SetOutputState-style header plus payload gives 5, and a
            // 14-byte buffer gives 12; a body longer than 63 bytes wraps, so 66 body bytes would
            // be sent as length 2.
            message[0] = (byte) ((message.length - 2) & 0x3f);
            message[1] = 0;
            connection.write(message, true);
        } catch (Exception e) {
            Log.e(TAG, "SendMsg failed!", e);
        }
    }

    /**
     * Writes a register request to an I2C sensor, waits until the NXT reports the
     * transfer as no longer pending and then reads the returned data.
     */
    private byte[] i2cWriteRead(byte address, byte send, int rxLen) {

        // Sends register address 2 followed by the register to read, and asks for one reply byte;
        // rxLen is not taken from the caller's argument.
        writeI2c(address, new byte[]{I2C_COMMAND_BYTE, send}, (byte) 1);

        //// Wait for I2C to be ready
        byte[] replyData;

        // Polls the low-speed status while it is pending. No timeout or retry limit exists, so a
        // sensor stuck pending keeps this loop spinning; the error code ends the read with null.
        do {
            replyData = getI2cStatus(address);
        } while (replyData[0] == I2C_STATUS_PENDING);
        if (replyData[0] == I2C_STATUS_ERROR) return null;

        if (DebugLog.enabled) Log.d(TAG, "Status = " + replyData[0]);
        // Read data from I2C
        if (replyData[1] == 0) {
            if (DebugLog.enabled) Log.d(TAG, "No I2C data found!");
            replyData = new byte[1];
        } else {
            replyData = i2cRead(address);
        }
        return replyData;
    }

    /**
     * Returns a new array holding a followed by b; neither input is changed.
     */
    private static byte[] concatBytes(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    // Sends a system command without reply; called with the handle of a found file
    private void setInputType(byte type) {
        byte[] buf = new byte[5];
        buf[0] = 0;// change length low byte
        buf[1] = 0; // change length high byte
        buf[2] = SYSTEM_COMMAND_NO_REPLY;
        buf[3] = SET_INPUT_TYPE;
        buf[4] = type;
        sendMessage(buf);
    }

    /**
     * Initializes the I2C sensor
     */
    private void initSensor(byte port) {
        byte[] buf = new byte[7];
        buf[0] = 0;// change length low byte
        buf[1] = 0; // change length high byte
        buf[2] = DIRECT_COMMAND_NO_REPLY;
        buf[3] = SET_INPUT_MODE;
        buf[4] = port;
        buf[5] = SENSOR_ULTRASONIC_MODE;
        buf[6] = 0;
        sendMessage(buf);

        // Query the status and read once after switching the port mode
        getI2cStatus(port);
        i2cRead(port);
    }

    /**
     * Gets the output state of the specified port
     */
    private OutputState getOutputState(int port) {
        byte[] m;
        OutputState os = null;
        try {
            byte[] buf = new byte[5];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = DIRECT_COMMAND;
            buf[3] = GET_OUTPUT_STATE;
            buf[4] = (byte) (port);
            sendMessage(buf);
            m = readMessage();
            if (m != null) {
                os = new OutputState(this);
                // Reply offsets start at 5 because 0-1 are the length prefix, 2-3 the reply and
                // command bytes, and 4 the status.
                os.port = m[5];
                os.power = m[6];
                os.mode = m[7];
                os.regulationMode = m[8];
                os.turnRatio = m[9];
                os.runState = m[10];
                // Each 32-bit counter is reassembled little-endian from four unsigned bytes. Bytes
                // 0xD0 0x02 0x00 0x00 give 720.
                os.tachoLimit = ((m[11] & 0xff)) | ((m[12] & 0xff) << 8) | ((m[13] & 0xff) << 16) | ((m[14] & 0xff) << 24);
                os.tachoCount = ((m[15] & 0xff)) | ((m[16] & 0xff) << 8) | ((m[17] & 0xff) << 16) | ((m[18] & 0xff) << 24);
                os.blockTachoCount = ((m[19] & 0xff)) | ((m[20] & 0xff) << 8) | ((m[21] & 0xff) << 16) | ((m[22] & 0xff) << 24);
                os.rotationCount = ((m[23] & 0xff)) | ((m[24] & 0xff) << 8) | ((m[25] & 0xff) << 16) | ((m[26] & 0xff) << 24);
                if (DebugLog.enabled) Log.d(TAG, "  m_runState = " + os.runState);
                if (DebugLog.enabled) Log.d(TAG, "  m_tachoLimit = " + os.tachoLimit);
                if (DebugLog.enabled) Log.d(TAG, "  m_tachoCount = " + os.tachoCount);
                if (DebugLog.enabled) Log.d(TAG, "  m_blockTachoCount = " + os.blockTachoCount);
                if (DebugLog.enabled) Log.d(TAG, "  m_rotationCount = " + os.rotationCount);
            }
        } catch (Exception e) {
            eventListener.OnError("GetOutputState failed: " + e.toString());
            os = null;
        }
        return os;
    }

    /**
     * Gets the current status of an I2C read or write operation
     */
    private byte[] getI2cStatus(byte port) {
        if (DebugLog.enabled) Log.d(TAG, "I2CGetStatus(" + port + ")");
        byte[] buf = new byte[5];
        buf[0] = 0;// change length low byte
        buf[1] = 0; // change length high byte
        buf[2] = DIRECT_COMMAND;
        buf[3] = LS_GET_STATUS;
        buf[4] = port;
        sendMessage(buf);
        byte[] m = readMessage();

        // Status byte m[4] is only logged here; the pair is still returned so the polling loop
        // decides on retry.
        if (m[4] != 0) {
            if (DebugLog.enabled) Log.d(TAG, "I2CGetStatus Error = " + m[4]);
        }

        return new byte[]{m[4], m[5]}; // err, num bytes ready
    }

    /**
     * Resets motor position on NXT
     */
    private void resetMotorTacho(int port) {
        try {
            byte[] buf = new byte[6];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = DIRECT_COMMAND_NO_REPLY;
            buf[3] = RESET_MOTOR_POSITION;
            buf[4] = (byte) port;
            buf[5] = 0;
            sendMessage(buf);
        } catch (Exception e) {
            Log.e(TAG, "ResetMotorTacho failed!", e);
        }
    }

    /**
     * Read an I2C register from NXT
     */
    private byte[] i2cRead(byte i2cRegister) {
        if (DebugLog.enabled) Log.d(TAG, "I2CRead(" + i2cRegister + ")");
        byte[] buf = new byte[5];
        buf[0] = 0;// change length low byte
        buf[1] = 0; // change length high byte
        buf[2] = DIRECT_COMMAND;
        buf[3] = LS_READ;
        buf[4] = i2cRegister;
        sendMessage(buf);
        byte[] m = readMessage();

        // m[5] is the count of valid bytes and data starts at m[6]; a non-zero status returns
        // null, which callers index and turn into a caught exception.
        if (m[4] != 0) {
            if (DebugLog.enabled) Log.d(TAG, "I2CRead Error = " + m[4]);
            return null;
        }
        int i = m[5];
        byte[] retValue = new byte[i];
        System.arraycopy(m, 6, retValue, 0, i);
        return retValue;

    }

    private InputValues getInputValues(int port) {
        if (DebugLog.enabled) Log.d(TAG, "GetInput(" + port + ")");
        byte[] m;
        InputValues input = null;
        try {
            byte[] buf = new byte[5];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = DIRECT_COMMAND;
            buf[3] = GET_INPUT_VALUES;
            buf[4] = (byte) (port);
            sendMessage(buf);
            m = readMessage();

            if (m != null) {
                input = new InputValues(this);
                input.port = m[5];
                // A non-zero flag means valid, but calibrated is true only when its byte is zero.
                input.valid = m[6] == 0 ? false : true;
                input.calibrated = m[7] == 0 ? true : false;
                input.sensorType = m[8];
                input.sensorMode = m[9];
                // Raw and normalized A/D values are unsigned 16-bit little-endian. 0x20 0x03 gives
                // 800.
                input.rawADValue = (m[10] & 0xff) | ((m[11] & 0xff) << 8);
                input.normalizedADValue = (m[12] & 0xff) | ((m[13] & 0xff) << 8);
                // Scaled and calibrated values are signed. The high byte is not masked, so its
                // sign carries and the short cast keeps the 16-bit two's-complement value; 0xFF
                // 0xFF gives -1.
                input.scaledValue = (short) ((m[14] & 0xff) | ((m[15]) << 8));
                input.calibratedValue = (short) ((m[16] & 0xff) | ((m[17]) << 8));
                if (DebugLog.enabled) Log.d(TAG, "  valid = " + input.valid);
                if (DebugLog.enabled) Log.d(TAG, "  rawADValue = " + input.rawADValue);
                if (DebugLog.enabled) Log.d(TAG, "  normalizedADValue = " + input.normalizedADValue);
                if (DebugLog.enabled) Log.d(TAG, "  scaledValue = " + input.scaledValue);
                if (DebugLog.enabled) Log.d(TAG, "  calibratedValue = " + input.calibratedValue);
            }
        } catch (Exception e) {
            Log.e(TAG, "GetInputValues failed!", e);
            return null;
        }
        return input;
    }

    private FileInfo readFileReply() {
        FileInfo file = null;
        byte[] reply;
        try {
            reply = readMessage();
            // Only a zero status builds a FileInfo; any other status returns null without
            // reporting an error.
            if (reply[4] == 0) {
                file = new FileInfo(this);
                if (reply.length > 5) {
                    file.handle = reply[5];
                    StringBuffer temp = new StringBuffer(new String(reply));
                    // Order matters: the size bytes at 26..28 are cut first, then the 6-byte
                    // header, so the name starts at index 0. The name is then truncated three
                    // characters after the first dot, dropping trailing padding. A name without a
                    // dot leaves indexOf at -1, so everything from index 3 on is deleted.
                    temp.delete(26, 29);
                    temp.delete(0, 6);
                    temp.delete(temp.indexOf(".") + 4, temp.length());
                    file.name = temp.toString();
                    // File size is little-endian in bytes 26..29, read from the raw reply rather
                    // than the trimmed string.
                    file.size = (reply[26] & 0xFF) | ((reply[27] & 0xFF) << 8) | ((reply[28] & 0xFF) << 16) | ((reply[29] & 0xFF) << 24);
                    if (DebugLog.enabled) Log.d(TAG, "handle = " + file.handle);
                    if (DebugLog.enabled) Log.d(TAG, "name = " + file.name);
                    if (DebugLog.enabled) Log.d(TAG, "size = " + file.size);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "FileGetReply failed!", e);
            return null;
        }
        return file;
    }

    private byte[] readMessage() {
        byte[] m;
        try {
            m = new byte[128];
            connection.read(m);
            // Replies are read into a fixed 128-byte buffer. m[2] is the reply's command byte, and
            // a value of zero or less (including the 0x80-and-above range seen as negative bytes)
            // is treated as no reply and returns null. Later callers index m without a null check
            // and fall into their catch blocks.
            if (m[2] <= 0) {
                m = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "ReadMsg failed!", e);
            return null;
        }
        return m;
    }

    /**
     * Sets the activity on the bluetooth instance
     * @param activity
     */
    public final void setActivity(Activity activity) {
        BluetoothLink.setActivity(activity);
    }

    /**
     * Sets the object's identifier
     * @param s
     */
    @Override
    public void SetId(String s) {
        id = s;
    }

    /**
     * Plays a sound file on the NXT once. The command carries no volume: the brick plays at its own
     * volume setting.
     */
    public final void playSoundFile(String filename, int volume) {
        try {
            byte[] buf = new byte[5];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = DIRECT_COMMAND_NO_REPLY;
            buf[3] = PLAY_SOUND_FILE;
            buf[4] = 0; // loop flag: play once
            buf = concatBytes(buf, AppUtils.toBytes(filename));
            sendMessage(buf);
        } catch (Exception e) {
            eventListener.OnError("PlaySoundFile failed: " + e.toString());
        }
    }

    /**
     * Reverses motor directions
     * @param set - true for reverse, false for normal
     */
    public final void setReverse(boolean set) {
        reverse = set;
    }

    /**
     * Gets the name of the currently running program on the NXT
     * @return - name of the program as a string
     */
    public final String getCurrentProgram() {
        byte[] m;
        String s = "";
        StringBuffer temp;
        try {
            byte[] buf = new byte[4];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = DIRECT_COMMAND;
            buf[3] = GET_CURRENT_PROGRAM_NAME;
            sendMessage(buf);
            m = readMessage();

            if (m[4] == 0) {
                temp = new StringBuffer(new String(m));
                // The name follows a 5-byte header (length, reply and command bytes, status);
                // trimming after dot plus three assumes a three-letter extension.
                temp.delete(0, 5);
                temp.delete(temp.indexOf(".") + 4, temp.length());
                s = temp.toString();
            }
        } catch (Exception e) {
            eventListener.OnError("GetCurrentProgram failed: " + e.toString());
        }
        return s;
    }

    /**
     * Determines the rotations of a motor
     * @param motors - motors to obtain rotations count
     * @return count of rotations
     */
    public final float getMotorRotations(String motors) {
        // Only the first motor letter found is used, checked in the order B then C, defaulting to
        // A as port 0; "BC" queries B.
        int port = 0;

        if (motors.indexOf("B") >= 0) {
            port = 1;
        } else if (motors.indexOf("C") >= 0) {
            port = 2;
        }

        OutputState os = getOutputState(port);
        // rotationCount is in degrees, so 720 reports 2.0 rotations. A failed query leaves os null
        // and reports 0.
        if (os == null) return 0;
        return os.rotationCount / 360.0f;
    }

    /**
     * Checks the run state of a motor
     * @param motors - motor name
     * @return true if the run state is zero or the query failed, false otherwise
     */
    public final boolean isMotorRunning(String motors) {
        boolean r = true;
        int port = 0;

        try {
            if (motors.indexOf("B") >= 0) {
                port = 1;
            } else if (motors.indexOf("C") >= 0) {
                port = 2;
            }

            OutputState os = getOutputState(port);

            // This returns true when runState is zero, and also when the query throws, since r
            // starts true.
            r = os.runState == 0;
        } catch (Exception e) {
            eventListener.OnError("IsMotorRunning failed: " + e.toString());
        }

        return r;
    }

    /**
     * Stops a program on the NXT
     */
    public final void stopProgram() {
        try {
            byte[] buf = new byte[4];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = DIRECT_COMMAND;
            buf[3] = STOP_PROGRAM;
            sendMessage(buf);
            readMessage();

        } catch (Exception e) {
            eventListener.OnError("StopProgram failed: " + e.toString());
        }
    }

    /**
     * Starts a program on the NXT
     * @param name - name of the program to start
     */
    public final void startProgram(String name) {
        try {
            byte[] buf = new byte[4];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = DIRECT_COMMAND_NO_REPLY;
            buf[3] = 0;

            buf = concatBytes(buf, AppUtils.toBytes(name));
            sendMessage(buf);
        } catch (Exception e) {
            eventListener.OnError("StartProgram failed: " + e.toString());
        }
    }

    /**
     * Runs a ConnectRunnable for the given name on a background thread
     * @param name - name passed to the background task
     */
    public final boolean runProgramAsync(String name) {
        // Returns true at once; success of the program start is not reported here.
        new Thread(new ConnectRunnable(this, name)).start();
        return true;
    }

    /**
     * Reads a touch sensor
     * @param port - port that the sensor is plugged into
     * @return sensor value as an integer
     */
    public final int readTouchSensor(int port) {
        try {
            if (port >= 0) {
                byte[] buf = new byte[7];
                buf[0] = 0;// change length low byte
                buf[1] = 0; // change length high byte
                buf[2] = DIRECT_COMMAND_NO_REPLY;
                buf[3] = SET_INPUT_MODE;
                // The 1-based port from scripts becomes the 0-based NXT port. A port below 0 skips
                // the mode setup but still queries port-1.
                buf[4] = (byte) (port - 1);
                buf[5] = SENSOR_TYPE_TOUCH;
                buf[6] = SENSOR_DEFAULT_MODE;
                sendMessage(buf);
            }

            InputValues input = getInputValues(port - 1);
            return input.scaledValue;
        } catch (Exception e) {
            eventListener.OnError("ReadTouchSensor failed: " + e.toString());
        }
        return 0;
    }

    /**
     * Reads a light sensor
     * @param port - port that the sensor is plugged into
     * @param onoff - flag to turn LED ON or OFF
     * @return sensor value as an integer
     */
    public final int readLightSensor(int port, int onoff) {
        try {
            if (port >= 0) {
                if (DebugLog.enabled) Log.d(TAG, "ReadLightSensor(" + port + "," + onoff + ")");
                byte[] buf = new byte[7];
                buf[0] = 0;// change length low byte
                buf[1] = 0; // change length high byte
                buf[2] = DIRECT_COMMAND_NO_REPLY;
                buf[3] = SET_INPUT_MODE;
                buf[4] = (byte) (port - 1);
                // A non-zero onoff selects the lit-LED type; zero uses ambient light.
                buf[5] = onoff != 0 ? SENSOR_TYPE_LIGHT_ACTIVE : SENSOR_TYPE_LIGHT_INACTIVE;
                buf[6] = SENSOR_RAW_MODE;
                sendMessage(buf);
            }
            InputValues input = getInputValues(port - 1);
            return input.scaledValue;
        } catch (Exception e) {
            eventListener.OnError("ReadLightSensor failed: " + e.toString());
        }
        return 0;
    }

    /**
     * Reads a color sensor
     * @param port - port that the sensor is plugged into
     * @param sensorType - mode for the color sensor
     * @return sensor value as an integer
     */
    public final int readColorSensor(int port, String sensorType) {
        try {
            if (DebugLog.enabled) Log.d(TAG, "ReadColorSensor(" + port + "," + "'" + sensorType + "'" + ")");
            if (port >= 0) {
                // An unrecognised sensorType leaves code 0, which sends the no-sensor type.
                byte sensorCode = 0;
                if (sensorType.compareToIgnoreCase("ColorDetect") == 0) {
                    sensorCode = COLOR_DETECT;
                } else if (sensorType.compareToIgnoreCase("RedSense") == 0) {
                    sensorCode = COLOR_RED;
                } else if (sensorType.compareToIgnoreCase("GreenSense") == 0) {
                    sensorCode = COLOR_GREEN;
                } else if (sensorType.compareToIgnoreCase("BlueSense") == 0) {
                    sensorCode = COLOR_BLUE;
                } else if (sensorType.compareToIgnoreCase("LightSense") == 0) {
                    sensorCode = COLOR_OFF;
                }
                byte[] buf = new byte[7];
                buf[0] = 0;// change length low byte
                buf[1] = 0; // change length high byte
                buf[2] = DIRECT_COMMAND_NO_REPLY;
                buf[3] = SET_INPUT_MODE;
                buf[4] = (byte) (port - 1);
                buf[5] = sensorCode;
                buf[6] = 0;
                sendMessage(buf);
            }

            InputValues input = getInputValues(port - 1);
            return input.scaledValue;
        } catch (Exception e) {
            eventListener.OnError("ReadColorSensor failed: " + e.toString());
        }
        return 0;
    }

    /**
     * Sets the callback told whether connecting succeeded
     * @param s - name of the callback
     */
    public final void setProgramName(String s) {
        connectCallback = s;
    }

    /**
     * Beeps the NXT
     */
    public final void beep(int nFreq, int nDuration) {
        try {
            byte[] buf = new byte[8];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = DIRECT_COMMAND_NO_REPLY;
            buf[3] = PLAY_TONE;
            buf[4] = (byte) (nFreq & 0xff);
            buf[5] = (byte) ((nFreq >>> 8) & 0xff);
            buf[6] = (byte) (nDuration & 0xff);
            buf[7] = (byte) ((nDuration >>> 8) & 0xff);

            sendMessage(buf);
        } catch (Exception e) {
            eventListener.OnError("Beep failed: " + e.toString());
        }
    }

    /**
     * Sets the light color
     * @param port - port that the sensor is plugged into
     * @param colorName - Red, Green, Blue or Off; anything else selects color detection
     */
    public final void setLampColor(int port, String colorName) {
        try {
            byte sensorCode = 0;
            if (DebugLog.enabled) Log.d(TAG, "SetLampColor(" + port + "," + "'" + colorName + "'" + ")");
            // Color detection is the default; only Red, Green, Blue and Off change it, matched
            // ignoring case.
            sensorCode = COLOR_DETECT;
            if (colorName.compareToIgnoreCase("Red") == 0) {
                sensorCode = COLOR_RED;
            } else if (colorName.compareToIgnoreCase("Green") == 0) {
                sensorCode = COLOR_GREEN;
            } else if (colorName.compareToIgnoreCase("Blue") == 0) {
                sensorCode = COLOR_BLUE;
            } else if (colorName.compareToIgnoreCase("Off") == 0) {
                sensorCode = COLOR_OFF;
            }
            byte[] buf = new byte[7];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = DIRECT_COMMAND_NO_REPLY;
            buf[3] = SET_INPUT_MODE;
            buf[4] = (byte) (port - 1);
            buf[5] = sensorCode;
            buf[6] = 0;
            sendMessage(buf);

        } catch (Exception e) {
            eventListener.OnError("SetLampColor failed: " + e.toString());
        }
    }

    /**
     * Determines the Bluetooth status
     * @return true if enabled, false otherwise
     */
    public final boolean isEnabled() {
        boolean b = false;
        try {
            b = connection.isEnabled();
        } catch (Exception e) {
            eventListener.OnError("IsEnabled failed: " + e.toString());
        }
        return b;
    }

    /**
     * Determines if a bluetooth device is paired
     * @param device - device to check
     * @return true if paired, false otherwise
     */
    public final boolean isPaired(String device) {
        boolean b = false;
        try {
            b = connection.isPaired(device);
        } catch (Exception e) {
            eventListener.OnError("IsPaired failed: " + e.toString());
        }
        return b;
    }

    /**
     * Searches for the first file matching a pattern
     * @param pattern - search pattern including wildcards
     * @return FileInfo or null
     */
    public final Object findFirstFile(String pattern) {
        if (DebugLog.enabled) Log.d(TAG, "Finding files matching " + pattern);
        FileInfo file = null;
        try {
            byte[] buf = new byte[4];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = SYSTEM_COMMAND;
            buf[3] = FIND_FIRST;
            buf = concatBytes(buf, AppUtils.toBytes(pattern));

            sendMessage(buf);
            file = readFileReply();
            if (file != null) {
                setInputType(file.handle);
            }
        } catch (Exception e) {
            eventListener.OnError("FileFindFirst failed: " + e.toString());
            file = null;
        }
        return file;
    }

    /**
     * Disconnects the bluetooth connection
     */
    public final void disconnect() {
        try {
            if (DebugLog.enabled) Log.d(TAG, "Disconnecting bluetooth");
            connection.disconnect();
        } catch (Exception e) {
            eventListener.OnError("Disconnect failed: " + e.toString());
        }
    }

    /**
     * Searches for the next file matching a pattern
     * @return FileInfo or null
     */
    public final Object findNextFile(byte handle) {
        FileInfo file = null;
        try {
            if (DebugLog.enabled) Log.d(TAG, "Finding next file");
            byte[] buf = new byte[5];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = SYSTEM_COMMAND;
            buf[3] = FIND_NEXT;
            buf[4] = handle;

            sendMessage(buf);
            file = readFileReply();
            if (file != null) {
                setInputType(file.handle);
            }
        } catch (Exception e) {
            eventListener.OnError("FileFindNext failed: " + e.toString());
            file = null;
        }

        return file;
    }

    /**
     * Reads data from a mailbox
     * @param mailbox - mailbox index
     * @return data as a string
     */
    public final String readMail(int mailbox, String format, boolean remove) {
        String s = "";

        try {
            byte[] buf;
            byte[] m;

            if (DebugLog.enabled) Log.d(TAG, "ReadMail(" + mailbox + ", " + format + ", " + remove + ")");

            buf = new byte[7];
            buf[0] = 0;// change length low byte
            buf[1] = 0; // change length high byte
            buf[2] = DIRECT_COMMAND;
            buf[3] = MESSAGE_READ;
            // The first byte is mailbox+9, a remote inbox offset by ten from the 0-based local
            // inbox in byte 5, so mailbox 1 reads remote 10 into local 0.
            buf[4] = (byte) (mailbox + 9);
            buf[5] = (byte) (mailbox - 1);
            buf[6] = (byte) (remove ? 1 : 0);

            sendMessage(buf);
            m = readMessage();

            if (DebugLog.enabled) Log.d(TAG, "status = " + m[4]);
            if (DebugLog.enabled) Log.d(TAG, "size = " + m[6]);

            if (m[4] == 0) {
                // m[6] is the message size including its terminating zero. The text starts at
                // offset 7 and is cut to size-1 characters, so size 0 would make delete throw,
                // which the catch then reports.
                int size = m[6];

                if (format.compareToIgnoreCase("text") == 0) {
                    StringBuffer temp = new StringBuffer(new String(m));
                    temp.delete(0, 7);
                    temp.delete(size - 1, temp.length());
                    s = temp.toString();
                } else if (format.compareToIgnoreCase("number") == 0) {
                    // A number is an IEEE-754 float in little-endian bytes 7..10. Bytes 00 00 80
                    // 3F give 1.0.
                    int n = (m[7] & 0xff) | ((m[8] & 0xff) << 8) | ((m[9] & 0xff) << 16)
                            | ((m[10] & 0xff) << 24);
                    float f = Float.intBitsToFloat(n);
                    s = "" + f;
                } else if (format.compareToIgnoreCase("logic") == 0) {
                    s = m[7] > 0 ? "true" : "false";
                }
            }
        } catch (Exception e) {
            eventListener.OnError("ReadMail failed: " + e.toString());
        }
        return s;
    }

    /**
     * Sends text, logic or number to a mailbox
     * @param mailbox - mailbox index
     * @param type - specifies data type (text, logic or number)
     * @param data - data to be stored in the mailbox
     */
    public final void sendMail(int mailbox, String type, String data) {
        try {
            byte[] buf;
            if (DebugLog.enabled) Log.d(TAG, "SendMail(" + mailbox + ", " + type + ", " + data + ")");
            if (type.compareToIgnoreCase("text") == 0) {
                buf = new byte[6];
                buf[0] = 0;// change length low byte
                buf[1] = 0; // change length high byte
                buf[2] = DIRECT_COMMAND_NO_REPLY;
                buf[3] = MESSAGE_WRITE;
                buf[4] = (byte) (mailbox - 1);
                // The size counts the terminating zero, which AppUtils.toBytes is expected to
                // append. "hi" gives 3.
                buf[5] = (byte) (data.length() + 1);
                buf = concatBytes(buf, AppUtils.toBytes(data));
                sendMessage(buf);
            } else if (type.compareToIgnoreCase("number") == 0) {
                float f = Float.parseFloat(data);
                int n = Float.floatToRawIntBits(f);

                buf = new byte[11];
                buf[0] = 0;// change length low byte
                buf[1] = 0; // change length high byte
                buf[2] = DIRECT_COMMAND_NO_REPLY;
                buf[3] = MESSAGE_WRITE;
                buf[4] = (byte) (mailbox - 1);
                // Five bytes: four float bytes plus the terminator. 1.0 is sent as 00 00 80 3F 00.
                buf[5] = 5;
                buf[6] = (byte) (n & 0xff);
                buf[7] = (byte) ((n >>> 8) & 0xff);
                buf[8] = (byte) ((n >>> 16) & 0xff);
                buf[9] = (byte) (n >>> 24);
                buf[10] = 0;
                sendMessage(buf);
            } else if (type.compareToIgnoreCase("logic") == 0) {
                // Anything other than "true", ignoring case, sends false.
                boolean b = Boolean.parseBoolean(data);

                buf = new byte[8];
                buf[0] = 0;// change length low byte
                buf[1] = 0; // change length high byte
                buf[2] = DIRECT_COMMAND_NO_REPLY;
                buf[3] = MESSAGE_WRITE;
                buf[4] = (byte) (mailbox - 1);
                buf[5] = 2;
                buf[6] = (byte) (b ? 1 : 0);
                buf[7] = 0;
                sendMessage(buf);
            }
        } catch (Exception e) {
            eventListener.OnError("SendMail failed: " + e.toString());
        }
    }

    /**
     * Reads an ultrasonic sensor
     * @param port - port that the sensor is plugged into
     * @return sensor value as an integer
     */
    public final int readDistanceSensor(int port) {
        try {
            if (port >= 0) {
                // The sensor is switched to low-speed mode and primed, then set to continuous
                // measuring; the 100 ms sleep gives it time to take a reading before register 0x42
                // is read.
                initSensor((byte) (port - 1)); // Initializes NXT sensor
            }

            writeI2c((byte) (port - 1), new byte[]{I2C_COMMAND_BYTE, ULTRASONIC_SEND_CMD, ULTRASONIC_CONTINUOUS}, (byte) 0);
            Thread.sleep(100);
            byte[] value = i2cWriteRead((byte) (port - 1), ULTRASONIC_READ_REG, 1);

            // Distance is treated as unsigned, 0..255. A null from i2cRead throws and returns 0
            // through the catch.
            return value[0] & 0xff;
        } catch (Exception e) {
            eventListener.OnError("ReadDistanceSensor failed: " + e.toString());
        }
        return 0;
    }

    /**
     * Reads a sound sensor
     * @param port - port that the sensor is plugged into
     * @param unit - unit to be used for the reading (dBA or dB)
     * @return sensor value as an integer
     */
    public final int readSoundSensor(int port, String unit) {
        try {
            if (port >= 0) {
                boolean db = unit.compareToIgnoreCase("dB") == 0;
                byte[] buf = new byte[7];
                buf[0] = 0;// change length low byte
                buf[1] = 0; // change length high byte
                buf[2] = DIRECT_COMMAND_NO_REPLY;
                buf[3] = SET_INPUT_MODE;
                buf[4] = (byte) (port - 1);
                buf[5] = db ? SENSOR_TYPE_SOUND_DB : SENSOR_TYPE_SOUND_DBA;
                buf[6] = SENSOR_RAW_MODE;
                sendMessage(buf);
            }
            InputValues input = getInputValues(port - 1);
            return input.scaledValue;
        } catch (Exception e) {
            eventListener.OnError("ReadSoundSensor failed: " + e.toString());
        }
        return 0;
    }

    /**
     * Determines if NXT is connected
     * @return true if connected, false otherwise
     */
    public final boolean isConnected() {
        return connection.isConnected();
    }

    /**
     * Drives the robot
     * @param outs - motor names
     * @param power - power to be used
     * @param rotOrTime - number of rotations; a negative value reverses the direction
     * @param flags - "brake" and/or "reset" options
     */
    public final void drive(String outs, int power, float rotOrTime, String flags) {
        int nTacho;
        boolean bRotations;
        boolean bReset;
        boolean bBrake;

        try {
            flags = flags.toLowerCase();
            // Global reverse and a negative rotation count each flip the sign of power, so both
            // together cancel.
            if (reverse) {
                power = -power;
            }
            if (rotOrTime < 0) {
                power = -power;
            }
            rotOrTime = Math.abs(rotOrTime);

            // Rotations become tacho degrees. 1.5 gives 540, and 0 means an unlimited run.
            nTacho = Math.round(rotOrTime * 360.0f);
            if (rotOrTime > 0) {
                // A small positive value such as 0.001 rounds to 0 degrees, which would mean run
                // forever, so it is skipped.
                if (nTacho == 0) {
                    return; // a non-zero rotation that rounds to zero degrees is skipped
                }

            }

            bBrake = flags.indexOf("brake") >= 0;
            bReset = flags.indexOf("reset") >= 0;

            // A "!X" in outs inverts only that motor's direction; the plain letter still has to be
            // present, and "!B" contains it.
            int ra = outs.indexOf("!A") >= 0 ? -1 : 1;
            int rb = outs.indexOf("!B") >= 0 ? -1 : 1;
            int rc = outs.indexOf("!C") >= 0 ? -1 : 1;

            if (outs.indexOf("B") >= 0) {
                // With reset, a speed-regulated zero-limit state is sent first before the synced,
                // limited command.
                if (bReset) {
                    setMotorState(PORT_2, rb * power, MODE_MOTOR_ON | MODE_REGULATED, REG_MODE_SPEED, 0,
                            RUN_STATE_RUNNING, 0);
                }
                // Motors are commanded B, C, then A. Synced regulation pairs the motors that are
                // driven together.
                setMotorState(PORT_2, rb * power, MODE_MOTOR_ON | (bBrake ? MODE_BRAKE : 0),
                        REG_MODE_SYNC,
                        0, RUN_STATE_RUNNING, nTacho);
            }

            if (outs.indexOf("C") >= 0) {
                if (bReset) {
                    setMotorState(PORT_3, rc * power, MODE_MOTOR_ON | MODE_REGULATED, REG_MODE_SPEED, 0,
                            RUN_STATE_RUNNING, 0);
                }
                setMotorState(PORT_3, rc * power, MODE_MOTOR_ON | (bBrake ? MODE_BRAKE : 0),
                        REG_MODE_SYNC,
                        0, RUN_STATE_RUNNING, nTacho);
            }

            if (outs.indexOf("A") >= 0) {
                if (bReset) {
                    setMotorState(PORT_1, ra * power, MODE_MOTOR_ON | MODE_REGULATED, REG_MODE_SPEED, 0,
                            RUN_STATE_RUNNING, 0);
                }
                setMotorState(PORT_1, ra * power, MODE_MOTOR_ON | (bBrake ? MODE_BRAKE : 0),
                        REG_MODE_SYNC,
                        0, RUN_STATE_RUNNING, nTacho);
            }

        } catch (Exception e) {
            eventListener.OnError("Drive failed: " + e.toString());
        }
    }

    /**
     * Resets motor rotation counters
     * @param outs - motor names
     */
    public final void resetTacho(String outs) {
        try {
            if (outs.indexOf("B") >= 0) {
                resetMotorTacho(PORT_2);
            }

            if (outs.indexOf("C") >= 0) {
                resetMotorTacho(PORT_3);
            }

            if (outs.indexOf("A") >= 0) {
                resetMotorTacho(PORT_1);
            }
        } catch (Exception e) {
            eventListener.OnError("Reset failed: " + e.toString());
        }
    }

    /**
     * Stops the motors
     * @param outs - motor names
     */
    public final void stop(String outs) {
        // Motor on at power 0 without brake lets the motors coast to a stop.
        int mode = MODE_MOTOR_ON;
        try {
            if (outs.indexOf("B") >= 0) {
                setMotorState(PORT_2, 0, mode, REG_MODE_SPEED, 0, RUN_STATE_RUNNING, 0);
            }

            if (outs.indexOf("C") >= 0) {
                setMotorState(PORT_3, 0, mode, REG_MODE_SPEED, 0, RUN_STATE_RUNNING, 0);
            }

            if (outs.indexOf("A") >= 0) {
                setMotorState(PORT_1, 0, mode, REG_MODE_SPEED, 0, RUN_STATE_RUNNING, 0);
            }

        } catch (Exception e) {
            eventListener.OnError("Stop failed: " + e.toString());
        }
    }

    /**
     * Brakes the motors
     * @param outs - motor names
     */
    public final void brake(String outs) {
        // Brake plus regulation at power 0 holds the motors actively.
        int mode = MODE_BRAKE | (MODE_MOTOR_ON | MODE_REGULATED);

        try {
            if (outs.indexOf("B") >= 0) {
                setMotorState(PORT_2, 0, mode, REG_MODE_SPEED, NO_TURN_RATIO, RUN_STATE_RUNNING, 0);
            }

            if (outs.indexOf("C") >= 0) {
                setMotorState(PORT_3, 0, mode, REG_MODE_SPEED, NO_TURN_RATIO, RUN_STATE_RUNNING, 0);
            }

            if (outs.indexOf("A") >= 0) {
                setMotorState(PORT_1, 0, mode, REG_MODE_SPEED, NO_TURN_RATIO, RUN_STATE_RUNNING, 0);
            }
        } catch (Exception e) {
            eventListener.OnError("Brake failed: " + e.toString());
        }
    }
}
