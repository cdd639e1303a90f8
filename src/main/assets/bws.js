// Loaded with app.js: script wrappers of its area (services, alarms, notifications, wallpaper,
// purchases, ads, plugins, shell).
_Types.Svc = "SendMessage:sendCommand SendImage:sendImage SetOnMessage:setReplyCallback " +
	"SetInForeground:startForeground Stop:stop";

_Def(app, "App",
	"CreateService:>Svc=createServiceClient StartService:startServiceByName StopService:stopChildService " +
	"SendMessage:sendMessage");
