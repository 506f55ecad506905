window.gameLocal = 1;
