// The home screen: lists the apps in the scripts folder and runs the one tapped.
var folder = "/sdcard/AndroidScript";

function OnStart() {
	var lay = app.CreateLayout("linear", "FillXY");
	var apps = JSON.parse(app.ListFolder(folder, "", 0, "folders,alphasort"));
	list = app.CreateList(apps.join(","), 1, 1, "", ",");
	list.SetOnTouch(OnTouch);
	lay.AddChild(list);
	app.AddLayout(lay);
}

function OnTouch(title) {
	app.OpenActivity(folder + "/" + title + "/" + title + ".js", "", "");
}
