// Loaded with app.js: script wrappers of its area (services, alarms, notifications, wallpaper,
// purchases, ads, plugins, shell).
_Types.Svc = "SendMessage:sendCommand SendParams:sendParams SendImage:sendImage SetOnMessage:setReplyCallback " +
	"SetInForeground:startForeground Stop:stop";
_Types.Not = "SetMessage:setContent SetLights:setLights SetImage:setIconFromFile Notify:show Cancel:cancel " +
	"SetOnNotify:setCallbackName Listen:registerForNotify SetImageFromView:setIconFromView";
_Types.Shl = "Send:writeInput Read:readStdout ReadError:readStderr SetOnOutput:setStdoutCallback " +
	"SetOnError:setStderrCallback Stop:stop";
_Types.Ply = "GetPurchases:queryPurchases GetBillingInfo:querySkuDetails Purchase:launchPurchase";
_Types.Adv = "Load:load SetOnTouch:setAlternativeScript " + _View;
_Types.Plg = "Call:CallPlugin";
// OpenPicker(null, pkg, cls): the first argument stands for the Context, which the dispatcher gives; "this" names this app and its wallpaper.
_Types.Wpr = "IsRunning:?isLiveWallpaperRunning OpenPicker:openLiveWallpaperPicker";

_Def(app, "App",
	"CreateService:>Svc=createServiceClient StartService:startServiceByName StopService:stopChildService " +
	"SendMessage:sendMessage SetAlarm:scheduleAlarm " +
	"CreateNotification:>Not=createNotificationHelper CreateShell:>Shl=createShellProcess " +
	"CreatePlayStore:>Ply=createServiceBinder CreateAdView:>Adv=createAdView CreatePlugin:>Plg=createPluginIF " +
	"ExtractPlugins:extractPlugins CreateWallpaper:>Wpr=createWallpaperHelper");
