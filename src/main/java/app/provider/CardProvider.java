/*
 * Service specialised to Card, adding no members of its own.
 */
package app.provider;

import core.Service;
import model.Card;

public interface CardProvider extends Service<Card> {}
