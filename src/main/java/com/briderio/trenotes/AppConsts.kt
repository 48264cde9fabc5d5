/*
 * Defines the shared string keys and integer codes that the app's screens, dialogs and data
 * classes use to label intent requests, result bundles and settings. The string keys name requests
 * and results, and the integer constants come in families such as view modes, sort orders, link
 * kinds, item field types, text formats and attribute flags. Within a family the numbers are
 * distinct, except that VIEWCATEGORY and VIEWGROUP share a value. The ATTR family supplies the
 * indexes that ApplyAttr uses in its flag array.
 */
package com.briderio.trenotes

import java.util.Calendar
import java.util.GregorianCalendar

/////application /intent requests

const val ADDITEMKEY = "AddItem"

const val EDITITEMKEY = "EditItem"

const val EDITNOTEKEY = "EditNote"

const val EDITPRGKEY = "EditPrg"

const val EDITITEMGKEY = "GroupEditItem"

const val EDITNOTEGKEY = "GroupEditNote"

const val EDITPRGGKEY = "GroupEditPrg"

const val EDITITEMVKEY = "ViewEditItem"

const val EDITNOTEVKEY = "ViewEditNote"

const val EDITLINKKEY = "EditLink"

const val EDITLINKSKEY = "EditLinks"

const val EDITLINKSVKEY = "ViewEditLinks"

const val EDITLINKSGKEY = "GroupEditLinks"

const val ADDITEMGKEY = "GroupAddItem"


//// other activities and filters


const val VIEWITEMKEY = "ViewItem"

const val VIEWITEMGKEY = "GroupViewItem"

const val VIEWITEMFKEY = "FindViewItem"


/**
 * View mode codes run from 0 to 6.
 */
const val VIEWDEFAULT = 0
const val VIEWCATEGORY = 1
/**
 * Has the same value, 1, as VIEWCATEGORY, so any comparison against one of them also matches the
 * other.
 */
const val VIEWGROUP = 1
const val VIEWDUEDATE = 2
const val VIEWPRIORITY = 3
const val VIEWPROGRESS = 4
const val VIEWCOMPLETE = 5
const val VIEWTAG = 6

//// sort

const val SORTNAME = 0
const val SORTPRIORITY = 1
const val SORTCATEGORY = 2
const val SORTPROGRESS = 3
const val SORTDUEDATE = 4
const val SORTCREATED = 5
/**
 * Stands apart from the 0 to 5 run of the other sort codes, so a test for the range 0 to 5 does
 * not include it.
 */
const val SORTMANUAL = 15


const val MOVETOKEY = "MoveTo"

const val COPYTOKEY = "CopyTo"

const val COPYITEMKEY = "CopyItem"

const val TEMPLATESKEY = "Templates"

const val NEWTPLKEY = "NewTemplate"

const val APPLYTPLKEY = "ApplyTemplate"

const val SHOWHIDEKEY = "ShowHide"

const val SHOWHIDEGKEY = "GroupShowHide"

const val RENAMEKEY = "Rename"

const val IMPORTITEMSKEY = "ImportItems"

const val EXPORTDLGKEY = "ExportItemsDialog"

const val ARRANGEKEY = "Arrange"

const val FINDKEY = "FindItems"


const val ADDPHONELINKKEY = "AddPhoneLink"

const val ADDEMAILLINKKEY = "AddEmailLink"

const val ADDURLLINKKEY = "AddUrlLink"

const val ADDITEMLINKKEY = "AddItemLink"

const val PICKPHONELINKKEY = "PickPhoneLink"

const val PICKPHOTOLINKKEY = "PickPhotoLink"


const val GOLINK = 10

const val GOTNLINK = 11

/**
 * Uses the app's package name as a prefix, following the usual Android naming for custom intent
 * actions.
 */
const val ACTION_EDIT = "com.briderio.trenotes.action.EDIT"

const val FILEPROV = "com.briderio.trenotes.fileProvider"

/**
 * Includes the "://" separator, so text can be built by appending directly after it.
 */
const val TNSCHEME = "tnlink://"


const val PICKICONKEY = "PickIcon"


const val DUEDATEKEY = "DueDate"

const val REMINDDATEKEY = "ReminderDate"

const val REMINDTIMEKEY = "RemindTime"

const val NUMTIMETYPES = 5

const val VIEWNOCHANGE = 1
const val VIEWCHANGED = 2

//// results bundles


const val CATEEDITKEY = "CategoryEdit"

const val CATEEDITEKEY = "EditCategoryEdit"

const val CATEEDITAKEY = "AttrCategoryEdit"

const val EDITTAGSKEY = "EditTags"

const val APPLYATTRKEY = "ApplyAttributes"

const val APPLYATTRFKEY = "FindApplyAttributes"


const val EDITPRIORITYKEY = "EditPriority"

const val EDITROOTNAMEKEY = "EditRootName"

const val DELITEMKEY = "DeleteItem"

const val DELLINKKEY = "DeleteLink"

const val DELLINKSKEY = "DeleteLinks"

const val CLEARHISTORYKEY = "ClearHistory"

const val NEWFILEKEY = "NewFile"

const val NEWFILEHELPKEY = "NewFileHelp"

const val OPENFILEHELPKEY = "OpenFileHelp"

const val DELITEMGKEY = "GroupDeleteItem"

const val DELFILEKEY = "DeleteFile"

const val CHGPWDKEY = "ChangePassword"

const val LOGIN2KEY = "Login2"

const val DELTPLKEY = "TemplateDelete"

const val FILELINKMAPKEY = "FileLinkMap"


/// Text editor
const val TEXTILEEDIT = 500

const val ADDOLKEY = "AddOl"


const val ADDULKEY = "AddUl"

const val ADDROLKEY = "AddRol"

const val ADDRULKEY = "AddRul"

const val ADDTABLEKEY = "AddTable"

const val ADDURLKEY = "AddUrl"

const val ADDURLLINKTKEY = "TextileAddUrlLink"

/**
 * Status codes for an item run from 0 to 2.
 */
const val STATUSNONE = 0
const val STATUSCHECKBOX = 1
const val STATUSPROGRESS = 2
/**
 * The link kind codes 0 to 6 are each used once, but they are not in declaration order: LINKFILE
 * is 1 and LINKEMAIL is 2.
 */
const val LINKURL = 3
const val LINKEMAIL = 2
const val LINKPHONE = 4
const val LINKFILE = 1
const val LINKITEM = 5 // is internal link to Item in current file
const val LINKATTACH = 6  // attached file
const val LINKNONE = 0

/**
 * Calendar months start at zero, so month 1 is February; this value is midnight on February 1 of
 * year 1.
 */
val MINDATE: Calendar = GregorianCalendar(1, 1, 1, 0, 0, 0)

const val FIRSTYEAR = 2010

const val ROOTICON = 0

const val DEFAULTICON = 826


/**
 * Field type codes run from 0 to 6.
 */
const val TYPESEP = 0
const val TYPETEXT = 1
const val TYPELINK = 2
const val TYPETAGS = 3
const val TYPELINKS = 4
const val TYPECATEGORY = 5
const val TYPEPRIORITY = 6

const val FROMDEFVIEW = 20 // from ViewItemDefault
const val FROMGRPVIEW = 21 // from ViewItemGroup


const val TEXTCOLOURDLG = 502

const val TEXTCOLOUR = 501

/// apply attrs flags
const val ATTRPRIORITY = 1
const val ATTRCATEGORY = 2
const val ATTRICON = 3
const val ATTRTEXTCOLOUR = 4
const val ATTRPROGRESS = 5
const val ATTRSTATUSTYPE = 6
const val ATTRSHOWICON = 7
const val ATTRITALIC = 8
const val ATTRBOLD = 9
const val ATTRAUTO = 10
const val ATTRDUE = 11
const val ATTRTAG = 12

const val STORAGEPREQ = 1033

const val MAXDEMOLIMIT = 10

const val WORKFILENAME = "work.tndx"

const val NEWFILENAME = "default.tndx"

const val NUMPRIORITY = 20

const val NAMEMAXLENGTH = 128

/**
 * Text format codes run from 0 to 4.
 */
const val PLAINTEXTFMT = 0
const val RICHINKFMT = 1
const val RICHTEXTFMT = 2
const val TEXTILEFMT = 3
const val MARKDOWNFMT = 4


const val LISTLEVELS = "******"

const val NUMLISTLEVELS = "######"

const val LEVELARROW = 0
const val LEVELPLUS = 1

const val PINNEDFILE = "PinnedFiles.txt"

const val RECENTFILE = "RecentFiles.txt"

const val KEYNAME = "ResultKey"

const val EXPORTDONE = 0
const val EXPORTDONEHI = 1
const val EXPORTCURRENT = 2

const val CLEARRECENTS = "ClearRecent"
const val CLEARFAVRECENTS = "ClearFavouriteRecent"

/**
 * Stored as text rather than an Int, so any caller that needs the number has to parse it.
 */
const val DEFMAXRECENTFILES = "15"
