/**
 * An empty package-private final class with no members.
 */
final class Attachment
{
}
