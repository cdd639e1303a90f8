// Control wrappers: loaded with app.js.

// -- media controls --
