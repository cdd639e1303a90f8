// Loaded with app.js: script wrappers of its area (files, data, zip, crypto, network, mail, SMS).

_Types.Zip = "Create:createZip Open:openZip AddFile:addEntry AddText:addTextEntry Extract:extractEntry " +
	"List:listEntries Close:close UpdateManifest:prepareFile CreateKey:createKeystore " +
	"CreateDebugKey:createDebugKeystore Sign:?signApk";
_Types.Bin = "ReadNumber:#readNumber WriteNumber:writeValue ReadText:readValue WriteText:writeString " +
	"ReadData:readData WriteData:writeEncodedBytes Seek:seek Skip:skipBytes GetPointer:#getPosition " +
	"GetLength:#getLength SetLength:setLength ReadTextAsync:readTextAsync Close:close";
_Types.Cry = "Encrypt:encrypt Decrypt:decrypt Hash:hash~2";
_Types.Jsn = "Load:load Save:save";
_Types.Dwn = "Download:startDownload IsComplete:?isFinished GetProgress:#getProgress GetSize:#getTotalBytes " +
	"SetOnDownload:setOnDownload SetOnComplete:setOnComplete SetOnError:setOnError SetOnCancel:setOnCancel";
_Types.Net = "Connect:connectAsync Disconnect:disconnect IsConnected:?isConnected IsEnabled:?isEnabled " +
	"SendText:sendText SendBytes:sendBytes ReceiveText:receiveMessage ReceiveBytes:receiveBytes " +
	"SetDataMode:setDataMode SetDelimiter:configureDelimiters SetTimeout:setTimeout " +
	"SetOnConnect:setConnectCallback SetOnReceive:setReceiveCallback AutoReceive:autoReceive " +
	"SendDatagram:sendDatagram ReceiveDatagram:receiveDatagramText ReceiveDatagrams:autoReceiveDatagram " +
	"GetLocalIP:getLocalIpAddress ReceiveFile:#receiveFile SetOnFile:setFileCallback";
_Types.Eml = "SetSMTP:setSmtpServer SetIMAP:setImapServer Send:sendAsync~5 Receive:receiveAsync " +
	"SetOnMessage:setMessageCallback SetOnStatus:setReceiveCallback";
_Types.Sms = "Send:sendSms SetOnStatus:setSentEventName SetOnMessage:setReceivedEventName";
_Types.Phn = "Start:start Stop:stop SetOnChange:setCallbackName";
_Types.Wif = "GetMacAddress:getMacAddress GetSSID:getSsid GetRSSI:#getRssi2";
_Types.Srv = "Start:start Stop:stop SetFolder:setResourceBase AddRedirect:addRedirect AddServlet:addCallbackServlet " +
	"SetUploadFolder:setUploadFolder SetOnUpload:setUploadCallback SetOnWebSocket:setWebSocketCallbacks " +
	"SetLogPath:setLogPath GetStatus:getStatus";
_Types.Ide = "Start:start Stop:stop Log:log LoadUrl:loadUrl SetBasePath:setBasePath SetIndexPath:setIndexPath SetPassword:setPassword";

_Def(app, "App",
	"WriteFile:saveEncrypted MakeFolder:?makeFolder RenameFile:?renameFile FileExists:?fileExists " +
	"DeleteFile:deleteFile ExportFile:exportFile ReplaceInFile:replaceAndSave ReadAsset:readAssetText " +
	"IsAssetFile:?isAssetFile IsAssetFolder:?isAssetDir ExtractAssets:extractAssetsTo GetPrivateFolder:getAppDir " +
	"SetData:putData GetData:getData " +
	"GetDatabaseFolder:getDatabaseDirectory DeleteDatabase:deleteDatabase SaveImage:saveImage " +
	"HttpRequest:httpRequest UploadFile:uploadFile " +
	"CreateZipUtil:>Zip=createExtraHelper CreateFile:>Bin=createBinaryFile CreateCrypt:>Cry=createCryptoHelper " +
	"CreateJsonStore:>Jsn=createJsonStore CreateDownloader:>Dwn=createDownloadManager " +
	"CreateNetClient:>Net=createNetTransport CreateEmail:>Eml=createMailClient CreateSMS:>Sms=createSmsSender " +
	"CreatePhoneState:>Phn=createTelephonyEvents CreateWebServer:>Srv=createChoiceHelper CreateIdeServer:>Ide=createIdeServer " +
	"CreateWifi:>Wif=createWifiHelper SetOnNetworkChange:setOnNetworkChange");
