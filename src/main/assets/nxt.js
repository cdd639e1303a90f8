// Loaded with app.js: sensors, location, Bluetooth serial, LEGO NXT, USB serial and the smartwatch.

// Sensor readings (SensorReader) and GPS/network location (LocationReporter).
_Types.Sen = "SetOnChange:setCallbackName Start:register Stop:unregister GetValues:formatValues " +
	"SetMinChange:setThreshold SetMaxRate:setMinIntervalMs GetNames:listSensors";
_Types.Loc = "SetOnChange:setLocationCallback Start:startUpdates Stop:stopUpdates SetRate:setUpdateInterval " +
	"GetDistanceTo:#distanceTo GetBearingTo:#bearingTo";

// Bluetooth serial (BluetoothHandler): connect or listen, framed receive, write.
_Types.Bts = "Connect:?connect Listen:setAutoReceive Disconnect:disconnect Write:write SetOnConnect:setConnectCallback " +
	"SetOnReceive:setDataCallback SetOnDisconnect:setDisconnectCallback SetDataMode:setFormat SetSplitMode:configure " +
	"SetTimeout:setTimeout Clear:clearBuffers IsEnabled:?isEnabled IsBluetoothEnabled:?isBluetoothReady IsPaired:?isPaired";

// LEGO NXT brick over Bluetooth (NxtController): Connect takes the brick's address or name.
_Types.Nxt = "Connect:runProgramAsync SetOnConnect:setProgramName Disconnect:disconnect IsConnected:?isConnected " +
	"IsEnabled:?isEnabled IsPaired:?isPaired Drive:drive Stop:stop Brake:brake ResetTacho:resetTacho " +
	"GetRotationCount:#getMotorRotations IsMotorIdle:?isMotorRunning SetInvert:setReverse Beep:beep " +
	"PlaySoundFile:playSoundFile ReadTouchSensor:#readTouchSensor ReadLightSensor:#readLightSensor " +
	"ReadColorSensor:#readColorSensor ReadDistanceSensor:#readDistanceSensor ReadSoundSensor:#readSoundSensor " +
	"SetLampColor:setLampColor SendMail:sendMail ReadMail:readMail StartProgram:startProgram StopProgram:stopProgram " +
	"GetCurrentProgram:getCurrentProgram FileFindFirst:findFirstFile FileFindNext:findNextFile ToColorName:colorName";

// USB serial device (UsbHelper).
_Types.Usb = "SetOnReceive:setDataCallback Write:write IsConnected:?isConnected Disconnect:disconnect";

// Smartwatch: "sony" drives the watch in this process (SonySmartWatchClient), anything else through the
// watch extension service (WatchServiceClient; its screen is the layout created with the "smartwatch" option).
_Types.Wat = "ShowMessage:ShowMessage SetMenu:SetMenu CreateLayout:>Wly=CreateLayout CreateText:>Wtx=CreateText " +
	"CreateImage:>Wim=createImage CreateSensor:>Wsn=CreateSensor ShowImage:ShowImage AddLayout:AddLayout " +
	"Render:renderFrame Vibrate:Vibrate SetScreenState:SetScreenState StopApp:StopApp GetVersion:#GetVersion " +
	"SetOnStart:SetOnStart SetOnStop:SetOnStop SetOnShow:SetOnShow SetOnHide:SetOnHide SetOnTouch:SetOnTouch " +
	"SetOnSwipe:SetOnSwipe SetOnBack:SetOnBack SetOnMenu:SetOnMenu SetOnBroadcast:SetOnBroadcast " +
	"Broadcast:sendBroadcastType";
_Types.Wly = "AddChild:addChild RemoveChild:removeChild SetOrientation:setOrientationFromString";
_Types.Wtx = "SetText:setTextWithIcons GetText:getTextString SetHtml:setHtmlText SetTextSize:setFontSizeScaled " +
	"SetFontFile:setFontFromAsset GetLineCount:#getLines GetMaxLines:#getVisibleLineCount";
_Types.Wim = "SetColor:drawColor SetPaintColor:setPaintColor SetPaintStyle:setPaintStyle SetLineWidth:setStrokeWidthDp " +
	"SetTextSize:setTextSizeDp DrawText:drawText DrawLine:drawLine DrawRect:drawRect DrawCircle:drawCircle " +
	"DrawArc:drawArc SetPixel:setPixel SetAlpha:setOpacity Scale:scale Rotate:rotate Move:translate " +
	"SetOnTouch:setCallbackName SetId:setElementId GetWidth:#getRelativeWidth GetHeight:#getRelativeHeight";
_Types.Wsn = "SetOnChange:setCallback Start:startSensor Stop:stopSensor";

_Def(app, "App",
	"CreateSensor:>Sen=createSensorReader CreateLocator:>Loc=createLocationReporter " +
	"CreateBluetoothSerial:>Bts=createBluetoothHandler CreateNxt:>Nxt=createNxtController " +
	"CreateUSBSerial:>Usb=createUsbHelper CreateSmartWatch:>Wat=createSonyHelper " +
	"GetJoystickState:#getSensorValue GetJoystickName:getSensorString GetRotation:#getRotation " +
	"DiscoverBtDevices:discoverBtDevices PairBtDevice:pairBtDevice UnpairBtDevice:unpairBtDevice " +
	"ShowBtDevices:selectBtDevice IsBluetoothEnabled:?isBluetoothEnabled");
