package card.event;

/**
 * An event regarding a card or a card-terminal. It carries no data.
 */
public class CardEvent {
}
