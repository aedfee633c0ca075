package Main;

// the stage positions in the game are laid out for a 360x640 portrait screen
final class GameConfig {
	static final int screenDefaultWidth = 360;
	static final int screenDefaultHeight = 640;
}
