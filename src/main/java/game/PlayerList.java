package game;

public final class PlayerList {
}
