package app.provider;

import core.Service;
import model.ExtendedCard;

/**
 * Binds the generic Service to ExtendedCard and declares no members of its own.
 */
public interface ExtendedCardProvider extends Service<ExtendedCard> {}
