// Headless engine only: what the web view gives a page and the engine lacks.
var _b64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
function atob(s) {
	var out = "", bits = 0, n = 0;
	s = ("" + s).replace(/[^A-Za-z0-9+\/]/g, "");
	for (var i = 0; i < s.length; i++) {
		bits = (bits << 6) | _b64.indexOf(s.charAt(i)); n += 6;
		if (n >= 8) { n -= 8; out += String.fromCharCode((bits >> n) & 255); }
	}
	return out;
}
var _gfx = { Exec: function (component, cbId, method, args) { return _GfxExec(component, cbId, method, args); } };
