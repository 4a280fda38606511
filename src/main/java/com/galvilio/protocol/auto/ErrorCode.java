/*
 * Maps each error condition to a fixed signed integer used on the wire, and converts between that
 * integer and an enum constant. Reading goes through deserializeEnum, which pulls an integer out
 * of the ReadBuffer with Codec.readInteger and hands it to createFromRaw. Writing goes through
 * serializeEnum, which passes the stored number and a caller-chosen field id to Codec.appendField.
 * The constant list, the createFromRaw cases and the toString cases are three parallel tables that
 * have to be kept in step by hand. No state is shared beyond the immutable number each constant
 * carries.
 */
package com.galvilio.protocol.auto;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The wire number is the value passed to each constant's constructor, never the ordinal. For
 * example, Unknown has ordinal 8 but is written as -1, so reordering constants leaves the encoding
 * unchanged while editing a number changes it.
 */
public enum ErrorCode {

/**
 * Only the first eight constants have values of zero or above (0, 1, 2, 10, 11, 30, 50, 60). Every
 * later constant is negative, and the negative range skips numbers such as -19 through -24, -33
 * and -93, which createFromRaw turns into null.
 */
Success	( 0 ),
ForkParent	( 1 ),
ForkChild	( 2 ),
ProtocolWarning	( 10 ),
ConnectInProgress	( 11 ),
ResponseSent	( 30 ),
NoNameProvided	( 50 ),
DatabaseHasDataRow	( 60 ),
/**
 * Unknown at -1 is separate from the default InvalidError at -9999, though its toString text
 * equals the fallback string returned when no case matches.
 */
Unknown	( -1 ),
NotImplemented	( -2 ),
Unsupported	( -3 ),
InvalidParameter	( -4 ),
NotInitialized	( -5 ),
AlreadyInitialized	( -6 ),
WrongState	( -7 ),
NotFound	( -8 ),
AlreadyExists	( -9 ),
NothingToDo	( -10 ),
NotAvailable	( -11 ),
ConfigError	( -12 ),
NoOwner	( -13 ),
InternalError	( -14 ),
MemoryError	( -15 ),
CouldNotInitialize	( -16 ),
InvalidIndex	( -17 ),
AccessDenied	( -18 ),
SoftFail	( -25 ),
SyscallError	( -29 ),
OpenFailed	( -30 ),
ReadFailed	( -31 ),
WriteFailed	( -32 ),
ChdirFailed	( -34 ),
MkdirFailed	( -35 ),
RenameFailed	( -36 ),
SystemFailed	( -37 ),
ForkFailed	( -38 ),
KillFailed	( -39 ),
PipeFailed	( -40 ),
SetSidFailed	( -41 ),
FcntlFailed	( -42 ),
IoctlFailed	( -43 ),
SocketFailed	( -44 ),
SetSockOptFailed	( -45 ),
GetSockOptFailed	( -46 ),
BindFailed	( -47 ),
AddrInUse	( -48 ),
ListenFailed	( -49 ),
ConnectFailed	( -50 ),
ThreadCreateFailed	( -51 ),
SysctlFailed	( -52 ),
TooMuchData	( -70 ),
EmptyRead	( -71 ),
EmptyWrite	( -72 ),
IncompleteWrite	( -73 ),
IncompleteData	( -74 ),
Closed	( -75 ),
Timeout	( -90 ),
NotConnected	( -91 ),
InvalidSocketType	( -92 ),
AddrError	( -94 ),
MtuError	( -95 ),
RoutingError	( -96 ),
InterfaceError	( -97 ),
RemoteDisconnectRequest	( -98 ),
ProtocolError	( -110 ),
InvalidData	( -112 ),
InvalidDataSize	( -113 ),
TooBigValue	( -114 ),
RequiredFieldNotSet	( -130 ),
DefinedValueMismatch	( -131 ),
FieldValueOutOfRange	( -132 ),
StringLengthOutOfRange	( -133 ),
ListSizeOutOfRange	( -134 ),
TooShortName	( -150 ),
TooLongName	( -151 ),
InvalidAddress	( -152 ),
InvalidPort	( -153 ),
SyntaxError	( -154 ),
TooManyValues	( -155 ),
ErrorResponse	( -160 ),
IncompleteMultipart	( -161 ),
MessageCreateFailed	( -162 ),
NoNetlinkIfaceIndex	( -163 ),
CommandNotFound	( -180 ),
RouteLocalAddr	( -200 ),
NoRoutesModified	( -201 ),
SslNeedRead	( -220 ),
SslNeedWrite	( -221 ),
SslBadCipherList	( -222 ),
SslError	( -223 ),
SslSyscallError	( -224 ),
SslUnknown	( -225 ),
PkiBadKey	( -230 ),
PkiBadCert	( -231 ),
PkiBadCertDate	( -232 ),
ClientNotFound	( -240 ),
ClientRejected	( -241 ),
TooManyClients	( -242 ),
ServerError	( -243 ),
InvalidSessionToken	( -244 ),
InvalidProtoVersion	( -245 ),
DatabaseError	( -300 ),
GobiError	( -500 ),
/**
 * InvalidError is the constant getDefault returns, and its -9999 sits far below every other number
 * in the list.
 */
InvalidError	( -9999 );


/**
 * The default is InvalidError rather than Unknown or Success, so a value taken from here
 * serializes as -9999 rather than -1 or 0.
 */
public static ErrorCode getDefault() {
  return ErrorCode.InvalidError;
}

/**
 * Returns null rather than throwing when the integer read has no matching constant, so callers
 * must check the result. A CodecException from Codec.readInteger is not caught and reaches the
 * caller.
 */
public static ErrorCode deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
  Integer tmpVal = Codec.readInteger(hdr, readBuffer);
  return ErrorCode.createFromRaw(tmpVal);
}

/**
 * Maps a wire integer back to its constant by exact match. For example, -48 yields AddrInUse,
 * while -33, which no constant uses, falls through to the null return. A constant added to the
 * list without a matching case here would still serialize but would read back as null.
 */
public static ErrorCode createFromRaw(Integer rawValue)
{
  // Switching on the boxed Integer unboxes it first, so a null argument throws
  // NullPointerException instead of reaching the null return. Case labels must be distinct, so
  // giving two constants the same number makes this switch fail to compile.
  switch (rawValue) {

  case 0: return ErrorCode.Success;
  case 1: return ErrorCode.ForkParent;
  case 2: return ErrorCode.ForkChild;
  case 10: return ErrorCode.ProtocolWarning;
  case 11: return ErrorCode.ConnectInProgress;
  case 30: return ErrorCode.ResponseSent;
  case 50: return ErrorCode.NoNameProvided;
  case 60: return ErrorCode.DatabaseHasDataRow;
  case -1: return ErrorCode.Unknown;
  case -2: return ErrorCode.NotImplemented;
  case -3: return ErrorCode.Unsupported;
  case -4: return ErrorCode.InvalidParameter;
  case -5: return ErrorCode.NotInitialized;
  case -6: return ErrorCode.AlreadyInitialized;
  case -7: return ErrorCode.WrongState;
  case -8: return ErrorCode.NotFound;
  case -9: return ErrorCode.AlreadyExists;
  case -10: return ErrorCode.NothingToDo;
  case -11: return ErrorCode.NotAvailable;
  case -12: return ErrorCode.ConfigError;
  case -13: return ErrorCode.NoOwner;
  case -14: return ErrorCode.InternalError;
  case -15: return ErrorCode.MemoryError;
  case -16: return ErrorCode.CouldNotInitialize;
  case -17: return ErrorCode.InvalidIndex;
  case -18: return ErrorCode.AccessDenied;
  case -25: return ErrorCode.SoftFail;
  case -29: return ErrorCode.SyscallError;
  case -30: return ErrorCode.OpenFailed;
  case -31: return ErrorCode.ReadFailed;
  case -32: return ErrorCode.WriteFailed;
  case -34: return ErrorCode.ChdirFailed;
  case -35: return ErrorCode.MkdirFailed;
  case -36: return ErrorCode.RenameFailed;
  case -37: return ErrorCode.SystemFailed;
  case -38: return ErrorCode.ForkFailed;
  case -39: return ErrorCode.KillFailed;
  case -40: return ErrorCode.PipeFailed;
  case -41: return ErrorCode.SetSidFailed;
  case -42: return ErrorCode.FcntlFailed;
  case -43: return ErrorCode.IoctlFailed;
  case -44: return ErrorCode.SocketFailed;
  case -45: return ErrorCode.SetSockOptFailed;
  case -46: return ErrorCode.GetSockOptFailed;
  case -47: return ErrorCode.BindFailed;
  case -48: return ErrorCode.AddrInUse;
  case -49: return ErrorCode.ListenFailed;
  case -50: return ErrorCode.ConnectFailed;
  case -51: return ErrorCode.ThreadCreateFailed;
  case -52: return ErrorCode.SysctlFailed;
  case -70: return ErrorCode.TooMuchData;
  case -71: return ErrorCode.EmptyRead;
  case -72: return ErrorCode.EmptyWrite;
  case -73: return ErrorCode.IncompleteWrite;
  case -74: return ErrorCode.IncompleteData;
  case -75: return ErrorCode.Closed;
  case -90: return ErrorCode.Timeout;
  case -91: return ErrorCode.NotConnected;
  case -92: return ErrorCode.InvalidSocketType;
  case -94: return ErrorCode.AddrError;
  case -95: return ErrorCode.MtuError;
  case -96: return ErrorCode.RoutingError;
  case -97: return ErrorCode.InterfaceError;
  case -98: return ErrorCode.RemoteDisconnectRequest;
  case -110: return ErrorCode.ProtocolError;
  case -112: return ErrorCode.InvalidData;
  case -113: return ErrorCode.InvalidDataSize;
  case -114: return ErrorCode.TooBigValue;
  case -130: return ErrorCode.RequiredFieldNotSet;
  case -131: return ErrorCode.DefinedValueMismatch;
  case -132: return ErrorCode.FieldValueOutOfRange;
  case -133: return ErrorCode.StringLengthOutOfRange;
  case -134: return ErrorCode.ListSizeOutOfRange;
  case -150: return ErrorCode.TooShortName;
  case -151: return ErrorCode.TooLongName;
  case -152: return ErrorCode.InvalidAddress;
  case -153: return ErrorCode.InvalidPort;
  case -154: return ErrorCode.SyntaxError;
  case -155: return ErrorCode.TooManyValues;
  case -160: return ErrorCode.ErrorResponse;
  case -161: return ErrorCode.IncompleteMultipart;
  case -162: return ErrorCode.MessageCreateFailed;
  case -163: return ErrorCode.NoNetlinkIfaceIndex;
  case -180: return ErrorCode.CommandNotFound;
  case -200: return ErrorCode.RouteLocalAddr;
  case -201: return ErrorCode.NoRoutesModified;
  case -220: return ErrorCode.SslNeedRead;
  case -221: return ErrorCode.SslNeedWrite;
  case -222: return ErrorCode.SslBadCipherList;
  case -223: return ErrorCode.SslError;
  case -224: return ErrorCode.SslSyscallError;
  case -225: return ErrorCode.SslUnknown;
  case -230: return ErrorCode.PkiBadKey;
  case -231: return ErrorCode.PkiBadCert;
  case -232: return ErrorCode.PkiBadCertDate;
  case -240: return ErrorCode.ClientNotFound;
  case -241: return ErrorCode.ClientRejected;
  case -242: return ErrorCode.TooManyClients;
  case -243: return ErrorCode.ServerError;
  case -244: return ErrorCode.InvalidSessionToken;
  case -245: return ErrorCode.InvalidProtoVersion;
  case -300: return ErrorCode.DatabaseError;
  case -500: return ErrorCode.GobiError;
  case -9999: return ErrorCode.InvalidError;
  }

  // Null marks any value outside the table; getDefault is not used as a fallback here.
  return null;
}

/**
 * Writes the constant's numeric value, not its name or ordinal, under the given field id. Whatever
 * Codec.appendField throws passes on to the caller.
 */
public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
  Codec.appendField(writeTo, this.value, fieldId);
}

/**
 * Each case returns exactly the constant's declared name, so the result matches what name() would
 * give for every constant listed.
 */
@Override
public String toString() {
  switch (this) {

  case Success: return "Success";
  case ForkParent: return "ForkParent";
  case ForkChild: return "ForkChild";
  case ProtocolWarning: return "ProtocolWarning";
  case ConnectInProgress: return "ConnectInProgress";
  case ResponseSent: return "ResponseSent";
  case NoNameProvided: return "NoNameProvided";
  case DatabaseHasDataRow: return "DatabaseHasDataRow";
  case Unknown: return "Unknown";
  case NotImplemented: return "NotImplemented";
  case Unsupported: return "Unsupported";
  case InvalidParameter: return "InvalidParameter";
  case NotInitialized: return "NotInitialized";
  case AlreadyInitialized: return "AlreadyInitialized";
  case WrongState: return "WrongState";
  case NotFound: return "NotFound";
  case AlreadyExists: return "AlreadyExists";
  case NothingToDo: return "NothingToDo";
  case NotAvailable: return "NotAvailable";
  case ConfigError: return "ConfigError";
  case NoOwner: return "NoOwner";
  case InternalError: return "InternalError";
  case MemoryError: return "MemoryError";
  case CouldNotInitialize: return "CouldNotInitialize";
  case InvalidIndex: return "InvalidIndex";
  case AccessDenied: return "AccessDenied";
  case SoftFail: return "SoftFail";
  case SyscallError: return "SyscallError";
  case OpenFailed: return "OpenFailed";
  case ReadFailed: return "ReadFailed";
  case WriteFailed: return "WriteFailed";
  case ChdirFailed: return "ChdirFailed";
  case MkdirFailed: return "MkdirFailed";
  case RenameFailed: return "RenameFailed";
  case SystemFailed: return "SystemFailed";
  case ForkFailed: return "ForkFailed";
  case KillFailed: return "KillFailed";
  case PipeFailed: return "PipeFailed";
  case SetSidFailed: return "SetSidFailed";
  case FcntlFailed: return "FcntlFailed";
  case IoctlFailed: return "IoctlFailed";
  case SocketFailed: return "SocketFailed";
  case SetSockOptFailed: return "SetSockOptFailed";
  case GetSockOptFailed: return "GetSockOptFailed";
  case BindFailed: return "BindFailed";
  case AddrInUse: return "AddrInUse";
  case ListenFailed: return "ListenFailed";
  case ConnectFailed: return "ConnectFailed";
  case ThreadCreateFailed: return "ThreadCreateFailed";
  case SysctlFailed: return "SysctlFailed";
  case TooMuchData: return "TooMuchData";
  case EmptyRead: return "EmptyRead";
  case EmptyWrite: return "EmptyWrite";
  case IncompleteWrite: return "IncompleteWrite";
  case IncompleteData: return "IncompleteData";
  case Closed: return "Closed";
  case Timeout: return "Timeout";
  case NotConnected: return "NotConnected";
  case InvalidSocketType: return "InvalidSocketType";
  case AddrError: return "AddrError";
  case MtuError: return "MtuError";
  case RoutingError: return "RoutingError";
  case InterfaceError: return "InterfaceError";
  case RemoteDisconnectRequest: return "RemoteDisconnectRequest";
  case ProtocolError: return "ProtocolError";
  case InvalidData: return "InvalidData";
  case InvalidDataSize: return "InvalidDataSize";
  case TooBigValue: return "TooBigValue";
  case RequiredFieldNotSet: return "RequiredFieldNotSet";
  case DefinedValueMismatch: return "DefinedValueMismatch";
  case FieldValueOutOfRange: return "FieldValueOutOfRange";
  case StringLengthOutOfRange: return "StringLengthOutOfRange";
  case ListSizeOutOfRange: return "ListSizeOutOfRange";
  case TooShortName: return "TooShortName";
  case TooLongName: return "TooLongName";
  case InvalidAddress: return "InvalidAddress";
  case InvalidPort: return "InvalidPort";
  case SyntaxError: return "SyntaxError";
  case TooManyValues: return "TooManyValues";
  case ErrorResponse: return "ErrorResponse";
  case IncompleteMultipart: return "IncompleteMultipart";
  case MessageCreateFailed: return "MessageCreateFailed";
  case NoNetlinkIfaceIndex: return "NoNetlinkIfaceIndex";
  case CommandNotFound: return "CommandNotFound";
  case RouteLocalAddr: return "RouteLocalAddr";
  case NoRoutesModified: return "NoRoutesModified";
  case SslNeedRead: return "SslNeedRead";
  case SslNeedWrite: return "SslNeedWrite";
  case SslBadCipherList: return "SslBadCipherList";
  case SslError: return "SslError";
  case SslSyscallError: return "SslSyscallError";
  case SslUnknown: return "SslUnknown";
  case PkiBadKey: return "PkiBadKey";
  case PkiBadCert: return "PkiBadCert";
  case PkiBadCertDate: return "PkiBadCertDate";
  case ClientNotFound: return "ClientNotFound";
  case ClientRejected: return "ClientRejected";
  case TooManyClients: return "TooManyClients";
  case ServerError: return "ServerError";
  case InvalidSessionToken: return "InvalidSessionToken";
  case InvalidProtoVersion: return "InvalidProtoVersion";
  case DatabaseError: return "DatabaseError";
  case GobiError: return "GobiError";
  case InvalidError: return "InvalidError";
  }

  // Every constant has a case above, so this line runs only if a constant is added without one.
  // Its text "Unknown" would then be indistinguishable from the real Unknown constant.
  return "Unknown";
}

/**
 * Holds the constructor's int in boxed form; being final, a constant's wire number stays fixed for
 * the life of the program.
 */
private final Integer value;

/**
 * Runs once per constant declared above, since enum constructors cannot be called from anywhere
 * else.
 */
private ErrorCode (int value) {

  this.value = value;
}

}
