/*
 * Module double with no behaviour beyond its inherited property map.
 */
package ru.dortevex.gameprofile;

import ru.dortevex.core.TestModules;

public class GameProfile extends TestModules {
}
