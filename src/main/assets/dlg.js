// Loaded with app.js; its objects are added by the jobs that need them.
