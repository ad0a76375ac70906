/**
 * Thrown by Command.exec when a command ends in ERR or is cancelled.
 */
class CommandError extends Exception {
}
