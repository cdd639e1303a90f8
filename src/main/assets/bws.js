// Loaded with app.js: script wrappers of its area (services, alarms, notifications, wallpaper,
// purchases, ads, plugins, shell).
_Types.Svc = "SendMessage:sendCommand SendParams:sendParams SendImage:sendImage SetOnMessage:setReplyCallback " +
	"SetInForeground:startForeground Stop:stop";
_Types.Not = "SetMessage:setContent~4 SetLights:setLights SetImage:setIconFromFile Notify:show~1 Cancel:cancel~1 " +
	"SetOnNotify:setCallbackName Listen:registerForNotify SetImageFromView:setIconFromView";
_Types.Shl = "Send:writeInput Read:readStdout ReadError:readStderr SetOnOutput:setStdoutCallback " +
	"SetOnError:setStderrCallback Stop:stop";
_Types.Ply = "GetPurchases:queryPurchases GetBillingInfo:querySkuDetails Purchase:launchPurchase";
_Types.Adv = "Load:load SetOnTouch:setAlternativeScript " + _View;
_Types.Plg = "Call:CallPlugin~3456";
_Types.Wpr = "IsRunning:?isLiveWallpaperRunning";

_Def(app, "App",
	"CreateService:>Svc=createServiceClient~4 StartService:startServiceByName StopService:stopChildService " +
	"SendMessage:sendMessage SetAlarm:scheduleAlarm " +
	"CreateNotification:>Not=createNotificationHelper CreateShell:>Shl=createShellProcess~23 " +
	"CreatePlayStore:>Ply=createServiceBinder CreateAdView:>Adv=createAdView CreatePlugin:>Plg=createPluginIF " +
	"ExtractPlugins:extractPlugins CreateWallpaper:>Wpr=createWallpaperHelper");

// OpenPicker(pkg, cls): "this" names this app and its wallpaper; the Context in front is the dispatcher's.
var _CreateWallpaper = app.CreateWallpaper;
app.CreateWallpaper = function () {
	var w = _CreateWallpaper.apply(app, arguments);
	w.OpenPicker = function (pkg, cls) { return _Cmd(w.id, "Wpr.openLiveWallpaperPicker", [null, pkg, cls]); };
	return w;
};
