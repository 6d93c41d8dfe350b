/*
 * Listed class lacking IModule, which the loader must log and skip.
 */
package ru.dortevex.notmodule;

public class NotModule {
}
