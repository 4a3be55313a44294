package unnamed;

/**
 * The praise of the item last opened from the praise list was taken back; the list drops its row.
 */
public class PlayItemRemovedEvent {
}
