package game;

// GameClient.handler's type; the code only ever sets the field to null.
public final class PlayerList {
}
