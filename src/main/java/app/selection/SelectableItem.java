package app.selection;

/**
 * An entry of the athlete, team, class and coach pickers: its id and the name the list shows.
 */
public interface SelectableItem {
    int getId();

    String getName();
}
