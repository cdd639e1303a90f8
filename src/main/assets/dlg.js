// Loaded with app.js: dialogs, drawers, menu, screen, system calls, intents, pickers, permissions.

// Dialog objects: a themed dialog holding layouts, a Yes/No dialog, a list dialog, a busy dialog.
_Types.Dlg = "Show:show Hide:hide Dismiss:dismiss AddLayout:addView SetTitle:setTitleAndGravity SetSize:setSize " +
	"SetPosition:setPosition SetBackColor:setBackgroundColor SetTitleColor:setTitleColor SetTitleHeight:setTitleHeight " +
	"SetTitleTextSize:setTitleFontSize SetTitleDividerColor:setTitleDividerColor IsVisible:?isShowing " +
	"EnableBackKey:setEnabled SetOnBack:setHideCallback SetOnClose:setShowCallback";
_Types.Ynd = "Show:show Hide:hide Dismiss:dismiss SetOnTouch:setCallbackName SetButtonText:setButtonLabels~12 " +
	"SetSize:setSize SetBackColor:applyStyle";
_Types.Ldg = "Show:showNow Dismiss:dismiss SetOnTouch:setCallbackName";
_Types.Prg = "Show:showNow Dismiss:dismiss";

_Def(app, "App",
	"CreateDialog:>Dlg=createDialog CreateYesNoDialog:>Ynd=createPluginDialog CreateListDialog:>Ldg=createAppDialog " +
	"CreateProgress:>Prg=createProgressHelper ShowProgressBar:showProgressDialog UpdateProgressBar:setProgressValue " +
	"HideProgressBar:dismissProgress " +
	// drawers
	"OpenDrawer:openDrawer CloseDrawer:closeDrawer LockDrawer:lockDrawer UnlockDrawer:setDrawerLocked " +
	"GetDrawerState:getDrawerState RemoveDrawer:removeDrawerChild " +
	// menu, screen and keyboard
	"SetMenu:setMenuItems GetOrientationConfig:getConfigOrientationName SetScreenBrightness:setScreenBrightness " +
	"EnableBackKey:setBackToExit HideKeyboard:hideKeyboard ShowKeyboard:?showSoftKeyboard GetContentTop:#getContentTop " +
	"SetDebugOverlay:setLogOverlayVisible HasLargeScreen:?hasLargeScreen SetOnKey:setOnKey DisableKeys:setConsumedKeys " +
	// clipboard, ringtone, wake locks
	"GetClipboardText:getClipboardText SetClipboardText:setClipboardText PlayRingtone:playRingtone " +
	"PreventScreenLock:acquireWakeLock PreventWifiSleep:acquireWifiLock SetKioskMode:applyLockOrOverlay " +
	// intents, sharing, pickers, permissions
	"SendIntent:startActivityIntent~123456789 BroadcastIntent:sendBroadcastIntent~123456 OpenFile:openFile " +
	"Call:dialPhone SendText:shareText~3 SendFile:shareFile~4 SharePicture:sharePicture~2 ChooseImage:pickImage " +
	"ChooseFile:pickFile~34 ChooseContact:pickContact ChooseAccount:pickAccount GetPermission:requestPermissions " +
	"CheckPermission:getPermissionGroups");

// The side is the drawer's third argument on the Java side.
app.AddDrawer = function (layout, side, width, grabWidth) {
	return _Cmd("#", "App.addToDrawer", [layout, side, side, width, grabWidth]);
};

// viewUri takes a missing type or chooser title as null.
app.OpenUrl = function (url, type, title) {
	return _Cmd("#", "App.viewUri", [url, type || null, title || null]);
};
