/**
 * An empty package-private final class without any members.
 */
final class Motion
{
}
