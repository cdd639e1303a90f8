// Loaded with app.js: script wrappers of its area.
