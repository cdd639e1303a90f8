// The script library: the app object, the object wrappers, and the entry points Java calls.
// A call is prompt(id, "Xxx.javaMethod\farg1\farg2..."): id "#" for the app, "#n" for an object.
var _map = {}, _cbs = [];

function _Run(code) { return eval(code); }
function _SafeRun(code) { try { return eval(code); } catch (e) { console.error(e + ""); } }
function _Call(id, fn, args) { if (typeof fn == "string") fn = eval(fn); if (fn) return fn.apply(_map[id], args); }

// An argument as the Java side reads it: objects by id, functions by a name it can call back.
function _Arg(v) {
	if (typeof v == "function") {
		for (var i = 0; i < _cbs.length; i++) if (_cbs[i] === v) return "_cbs[" + i + "]";
		_cbs.push(v); return "_cbs[" + (_cbs.length - 1) + "]";
	}
	if (v && typeof v == "object" && v.id) return v.id;
	return v === undefined ? "" : "" + v;
}

function _Cmd(id, cmd, args) {
	var s = cmd;
	for (var i = 0; i < args.length; i++) s += "\f" + _Arg(args[i]);
	return prompt(id, s);
}

// Adds script methods to an object. spec: "ScriptName:javaName ..."; a javaName that starts with
// "#" answers a number, "?" a boolean, ">Type" a new object wrapped as Type. "~digits" after it names
// the arguments (1-based) that the Java tests for null: left out, they go as null instead of empty.
function _Def(obj, type, spec) {
	spec.split(/\s+/).forEach(function (pair) {
		if (!pair) return;
		var p = pair.split(":"), nul = p[1].split("~")[1] || "", java = p[1].split("~")[0], kind = java.charAt(0);
		if (kind == "#" || kind == "?") java = java.substring(1);
		var wrap = kind == ">" ? java.substring(1, java.indexOf("=")) : null;
		if (wrap) java = java.substring(java.indexOf("=") + 1);
		obj[p[0]] = function () {
			var a = [];
			for (var i = 0; i < Math.max(arguments.length, +nul.slice(-1)); i++)
				a[i] = arguments[i] === undefined && nul.indexOf(i + 1) >= 0 ? null : arguments[i];
			var r = _Cmd(obj.id, type + "." + java, a);
			if (wrap) return _Obj(wrap, r);
			if (kind == "#") return parseFloat(r);
			if (kind == "?") return r == "true";
			return r;
		};
	});
	return obj;
}

// What every view can do (IOIOScript's view helpers and View's own methods).
var _View = "SetBackColor:setViewBackgroundColor SetVisibility:setVisibilityMode GetVisibility:getVisibilityName " +
	"SetSize:applySize SetPosition:setAbsolutePosition SetBackGradient:setLinearGradient " +
	"SetBackGradientRadial:setRadialGradient SetAlpha:setViewAlpha SetColorFilter:setColorFilterMode " +
	"SetEnabled:setEnabled IsEnabled:?isEnabled Focus:requestFocus GetWidth:#getWidth GetHeight:#getHeight";

// Object types: the 4-character command prefix and the script methods of each.
var _Types = {
	Lay: "AddChild:AddChild RemoveChild:RemoveChild DestroyChild:DestroyChild ChildToFront:ChildToFront " +
		"GetChildOrder:#GetChildOrder SetOrientation:SetOrientation SetGravity:SetGravity " +
		"SetTouchable:SetTouchable SetTouchThrough:SetTouchThrough SetOnTouch:SetOnTouch " +
		"SetOnTouchUp:SetOnTouchUp SetOnTouchMove:SetOnTouchMove SetOnTouchDown:SetOnTouchDown " +
		"SetOnLongTouch:SetOnLongTouch SetOnChildChange:SetOnChildChange Animate:Animate " +
		"SetCornerRadius:SetCornerRadius SetElevation:SetElevation SetBackColor:SetBackColor " +
		"SetChildMargins:SetChildMargins SetChildTextSize:SetChildTextSize " + _View.replace("SetBackColor:setViewBackgroundColor ", ""),
	Txt: "SetText:setText GetText:getPlainText SetHtml:setHtmlText GetHtml:getHtml SetTextSize:setTextSizeUnit " +
		"SetTextColor:setTextColorValue Log:appendLog SetOnTouch:setTouchHandler SetOnLongTouch:setLongClickHandler " +
		"GetLineCount:#countLines SetEllipsize:setEllipsizeMode SetFontFile:loadTypeface " + _View,
	Btn: "SetText:setTextFromScript GetText:getButtonText SetHtml:setHtmlText SetOnTouch:setOnClickScript " +
		"SetOnLongTouch:setOnLongClickScript SetTextSize:setTextWithUnits SetTextColor:setTextColorValue " +
		"SetTextShadow:setButtonShadow SetEllipsize:setEllipsizeMode SetFontFile:setFontFromAsset " +
		"SetStyle:applyCustomStyle " + _View,
	Lst: "SetList:setList GetList:getList AddItem:addItem RemoveItem:removeItem RemoveAll:removeAll " +
		"SelectItem:selectItem SetOnTouch:setOnTouch SetOnLongTouch:setOnLongTouch SetTextColor:setTextColor " +
		"SetTextSize:setTextSize " + _View
};

function _Obj(type, id) {
	if (!id) return null;
	var o = { id: id, type: type };
	_Def(o, type, _Types[type] || "");
	_map[id] = o;
	return o;
}

// The app object: script names of ScriptBridge's methods.
var app = _Def({ id: "#" }, "App",
	"CreateLayout:>Lay=createLayout CreateText:>Txt=createTextView CreateButton:>Btn=createButton " +
	"CreateList:>Lst=createList ListFolder:listFiles OpenActivity:openActivity~1 " +
	"AddLayout:addToMainLayout RemoveLayout:removeFromMainLayout DestroyLayout:clearMainLayout " +
	"ShowPopup:showToast Alert:showMessageLater Exit:exitApp GetAppPath:getAppDir " +
	"GetScreenWidth:#getScreenWidth GetScreenHeight:#getScreenHeight GetOrientation:getOrientationName " +
	"SetOrientation:setOrientation Vibrate:vibrate ReadFile:readFile " +
	"ShowProgress:showDialog HideProgress:dismissDialogs GetObjects:listObjectKeys SysExec:runShellCommand " +
	"RunTermux:launchTermux SetOnBroadcast:registerBroadcastReceiver SetOnDebug:setOnDebug");

// Called by Java once the page (or the headless engine) has loaded the user's script.
function OnCreate(newVersion, showOverlay, gameMode) {
	if (typeof OnStart == "function") OnStart();
	prompt("#", "_Start");
}
