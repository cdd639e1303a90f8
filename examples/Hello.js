// A first app: a text and a button; a tap changes the text.
function OnStart() {
	lay = app.CreateLayout("linear", "VCenter,FillXY");
	txt = app.CreateText("Hello", 0.8, 0.1);
	lay.AddChild(txt);
	btn = app.CreateButton("Press me", 0.5, 0.1);
	btn.SetOnTouch(OnPress);
	lay.AddChild(btn);
	app.AddLayout(lay);
	console.log("started");
}

function OnPress() {
	txt.SetText("Pressed");
}
