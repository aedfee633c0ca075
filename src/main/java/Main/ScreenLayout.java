package Main;

// offsets of the pause menu's selection bar and of the balance bar in play
final class ScreenLayout {
	static final int menuOffset = 67;
	static final int statusBarOffset = -40;
}
