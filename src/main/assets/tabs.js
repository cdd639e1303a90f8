// Control wrappers: loaded with app.js.

// What every control adds to _View: IOIOScript's view helpers that take the activity's sizes.
// A type's own names come after _View's, so they win.
var _Ctl = " SetPadding:setPaddingUnit SetMargins:setMargins2 SetBackground:setBackgroundImage";

_Types.Lay += _Ctl;
_Types.Txt += " SetTextShadow:applyShadow GetTextSize:#getScriptFloat SetOnTouchUp:setUpHandler " +
	"SetOnTouchMove:setMoveHandler SetOnTouchDown:setDownHandler SetTouchable:setTouchEnabled " +
	"SetMaxLines:setLineLimit GetMaxLines:#getVisibleLineCount GetLineStart:#getLineStartOffset " +
	"GetLineTop:#getScaledLineTop" + _Ctl;
_Types.Btn += " GetTextSize:#getScriptValue SetEnabled:setButtonEnabled" + _Ctl;
_Types.Lst += " RemoveItemByIndex:removeItemByIndex SetTextColor2:setTextColor2 SetHiTextColor1:setHiTextColor " +
	"SetHiTextColor2:setHiTextColor2 SetTextSize2:setTextSize2 SetIconSize:setIconSize SetTextMargins:setTextMargins " +
	"SetTextMargins2:setTextMargins2 SetIconMargins:setIconMargins SetTextShadow1:setTextShadow " +
	"SetTextShadow2:setTextShadow2 SetColumnWidths:setColumnWidths SetEllipsize1:setEllipsize " +
	"SetEllipsize2:setEllipsize2 SetFontFile:setFontFile" + _Ctl;

_Types.Edt = _View + " SetText:setInitialText GetText:getTextValue SetHint:setHint SetOnChange:setOnChange " +
	"SetOnEnter:setOnEnter SetOnFocus:setOnFocus Undo:undo Redo:redo ClearHistory:clearHistory " +
	"SetTextSize:setTextSizeUnit SetTextColor:setTextColorValue GetCursorPos:#getSelectionStart " +
	"SetCursorPos:setSelection HideKeyboard:hideKeyboard" + _Ctl;
_Types.Chk = _View + " SetText:setText GetText:getTextValue SetChecked:setCheckedSilently GetChecked:?isCheckedState " +
	"SetOnTouch:setCheckedCallback SetTextSize:setFontSize GetTextSize:#getNumericValue " +
	"SetTextColor:setTextColorValue" + _Ctl;
_Types.Tgl = _View + " SetText:setLabels GetText:getLabel SetChecked:setCheckedSilently GetChecked:?isOn " +
	"SetOnTouch:setChangeHandler SetTextSize:setNumericProperty GetTextSize:#getScriptFloat " +
	"SetTextColor:setTextColorValue SetStyle:applyCustomStyle" + _Ctl;
_Types.Swi = _View + " SetText:setLabels GetText:getLabel SetChecked:setCheckedSilently GetChecked:?isOn " +
	"SetOnTouch:setChangeHandler SetTextSize:setNumericProperty GetTextSize:#getScriptFloat " +
	"SetTextColor:setTextColorValue SetColorFilter:applyTint" + _Ctl;
_Types.Skb = _View + " SetValue:setScaledProgress GetValue:#getScaledProgress SetRange:setMaxValue " +
	"SetOnChange:setCallbackName SetOnTouch:setCallbackName SetMaxRate:setMinInterval " +
	"SetColorFilter:applyColorFilter" + _Ctl;
_Types.Spn = _View + " SetList:populateItems GetText:getSelectedText SelectItem:selectValue SetText:selectValue " +
	"SetOnChange:setSelectCallback SetOnTouch:setSelectCallback" + _Ctl;
_Types.Scr = _View + " AddChild:addViewPair RemoveChild:addInnerView DestroyChild:addFixedView ScrollTo:smoothScrollTo " +
	"ScrollBy:smoothScrollBy GetScrollX:#getHorizontalScrollRatio GetScrollY:#getVerticalScrollRatio" + _Ctl;
_Types.Tab = _View + " AddTab:addTab GetLayout:>Lay=getTabLayout ShowTab:setCurrentTabByTag GetCurrentTabName:getCurrentTabTag " +
	"SetOnChange:setTabChangeHandler SetOnTouch:setTabClickHandler" + _Ctl;
_Types.Igd = _View + " SetList:setList SetOnTouch:setOnTouch SetOnLongTouch:setOnLongTouch" + _Ctl;

_Def(app, "App", "CreateTextEdit:>Edt=createEditText CreateCheckBox:>Chk=createCheckBox CreateToggle:>Tgl=createToggle " +
	"CreateSwitch:>Swi=createSwitch CreateSeekBar:>Skb=createSeekBar CreateSpinner:>Spn=createSpinner " +
	"CreateScroller:>Scr=createScrollView CreateTabs:>Tab=createTabHost CreateImageGrid:>Igd=createImageGrid");

// -- media controls --
_Types.Img = _View + " SetImage:setImage DrawImage:drawImage DrawImageMtx:drawWithAffine DrawLine:drawLine " +
	"DrawRectangle:drawRect DrawCircle:drawCircle DrawArc:drawArc DrawText:drawText DrawPoint:setPixelAt " +
	"DrawSamples:drawPolyline SetColor:fillColor SetPaintColor:setPaintColor SetAlpha:setOpacity " +
	"SetPaintStyle:setPaintStyle SetLineWidth:setStrokeWidth SetTextSize:setTextSize SetFontFile:setFont " +
	"Update:invalidate SetOnTouch:setOnTouch SetOnTouchUp:setOnTouchUp SetOnTouchMove:setOnTouchMove " +
	"SetOnTouchDown:setOnTouchDown SetOnLongTouch:setOnLongTouch SetOnLoad:setOnLoad" + _Ctl;
_Types.Cde = _View + " SetText:setTextAndReset GetText:getTextContent InsertText:findFromPosition ReplaceText:findInRange " +
	"Search:startSearch ReplaceAll:startReplace Replace:replaceSelection SetSelection:selectRange " +
	"GetSelectedText:getSelectedText HasSelection:?hasSelection ClearSelection:clearSelection " +
	"GetCursorPos:#getCursorPosition SetCursorPos:moveCursor GetLineCount:#getLineCount Copy:copyToClipboard " +
	"Paste:pasteFromClipboard Undo:undo Redo:redo SetLanguage:setSyntaxByFilename SetColorScheme:setColorSchemeByName " +
	"SetNavigationMethod:setNavigationByName SetTextSize:applyFontSize SetEditable:setEditable " +
	"HighlightLine:highlightLine SetOnChange:setTitle SetOnFocus:setOnEnterCode SetOnBlur:setOnLeaveCode " +
	"ShowKeyboard:setKeyboardEnabled SetEdited:markSaved" + _Ctl;
_Types.Web = _View + " LoadUrl:loadSource LoadHtml:loadHtmlData Execute:runScript GetUrl:getCurrentUrl GetTitle:getPageTitle " +
	"Back:navigateBack Forward:navigateForward Reload:reloadPage CanGoBack:?hasBackHistory " +
	"CanGoForward:?hasForwardHistory ClearHistory:clearNavigation SetOnProgress:setChromeClientValue " +
	"SetOnError:setDefaultUrl SetOnConsole:setLastUrl SetOnUrl:setCallbackName SetOnTouch:setTouchScript " +
	"SetUserAgent:applyUserAgent SetTextZoom:setTextZoomPercent SetInject:setInjected Print:printPage " +
	"Capture:saveScreenshot SimulateKey:simulateKey" + _Ctl;
_Types.Vid = _View + " SetFile:setSource Play:play Pause:pausePlayback Stop:resetToStart SeekTo:seekToSeconds " +
	"GetDuration:#getDurationSeconds GetPosition:#getCurrentPositionSeconds IsReady:?isPrepared " +
	"IsPlaying:?isVideoPlaying SetVolume:setVolumes SetOnReady:setPreparedEventName " +
	"SetOnComplete:setCompletionEventName SetOnError:setErrorEventName SetSubtitles:addSubtitles" + _Ctl;
_Types.Cam = _View + " StartPreview:startPreview StopPreview:stopPreview SetOnReady:setSurfaceCreatedEvent " +
	"MotionMosaic:setMotionDetection SetOnMotion:setMotionEvent SetDuplicateImage:setPreviewViews " +
	"TakePicture:takePicture Record:startRecording Stop:stopRecording IsRecording:?isRecording " +
	"SetFlash:setFlash HasFlash:?hasFlash SetZoom:setZoom GetZoom:#getZoom2 GetMaxZoom:#getMaxZoom2 " +
	"GetCameraCount:#getCameraCount FindFaces:detectFaces SetOnPicture:setPictureEvent SetOnFocus:setFocusEvent " +
	"AutoFocus:autoFocus SetColorEffect:setColorEffect GetColorEffects:getSupportedColorEffects2 " +
	"GetPictureSizes:getSupportedPictureSizes2 GetParameters:getCameraParameters SetPictureSize:setPictureSizeNearest " +
	"SetOrientation:setPendingOrientation GetPixelData:getFrameData GetImageWidth:#getPreviewWidth " +
	"GetImageHeight:#getPreviewHeight ReportColors:setSamplePoints~2 Stream:setStreamTarget " +
	"SetVideoSize:setVideoSize SetSound:setPlaySound AutoCapture:setMotionSaveOptions~1" + _Ctl;
_Types.Glv = _View + " SetTouchable:setTouchEnabled SetOnTouch:setAllEventName SetOnTouchUp:setUpEventName " +
	"SetOnTouchMove:setMoveEventName SetOnTouchDown:setDownEventName" + _Ctl;
_Types.Wgl = _View + " SetFrameRate:setFrameRate Stop:stopRunning" + _Ctl;
_Types.Spr = "Recognize:startListening Stop:stopListening Cancel:cancel IsListening:?isListening " +
	"GetRMS:#getRmsLevel SetOnReady:setStartCallback SetOnResult:setResultCallback SetOnError:setErrorCallback";
_Types.Syn = "Start:start2 Stop:stop PlayTone:playTone PlayNote:playNote PlayMelody:playMelody " +
	"SetFrequency:setOscillatorFrequency SetWaveShape:setWaveform SetVolume:setVolume SetMix:setMix " +
	"SetVca:setAmpEnvelope SetVcaAttack:setAmpAttack SetVcaDecay:setAmpDecay SetVcaSustain:setAmpSustain " +
	"SetVcaRelease:setAmpRelease SetVcaBypass:setAmpBypass SetVcf:setEnvelopeParams " +
	"SetVcfAttack:setEnvelopeAttack SetVcfDecay:setEnvelopeDecay SetVcfSustain:setEnvelopeSustain " +
	"SetVcfRelease:setEnvelopeHold SetVcfMinimum:setEnvelopeRelease SetVcfResonance:setEnvelopeResonance " +
	"SetVcfDepth:setEnvelopeRange SetVcfBypass:setEnvelopeBypass SetPhaser:setLfoParams SetPhaserRate:setLfoRate " +
	"SetPhaserDepth:setLfoDepth SetPhaserWave:setLfoWaveform SetPhaserOffset:setLfoOffset " +
	"SetPhaserBypass:setLfoBypass SetDelay:setDelayTime SetFeedback:setDelayFeedback SetDelayBypass:setDelayBypass";
_Types.Med = "QuerySongs:startSongQuery QueryArtists:startArtistQuery QueryAlbums:startAlbumQuery " +
	"SetOnSongsResult:setSongsCallback SetOnArtistsResult:setArtistsCallback SetOnAlbumsResult:setAlbumsCallback " +
	"GetAlbumArt:?loadAlbumArt";

_Def(app, "App", "CreateImage:>Img=createImageView CreateCodeEdit:>Cde=createCodeEdit CreateWebView:>Web=createWebView " +
	"CreateVideoView:>Vid=createVideoView CreateCameraView:>Cam=createCamView CreateGLView:>Glv=createGLView " +
	"CreateWebGLView:>Wgl=createWebGLView TextToSpeech:speak GetTtsEngines:getTtsEnginesJson " +
	"CreateSpeechRec:>Spr=createSpeechInput CreateSynth:>Syn=createSynthClient CreateMediaStore:>Med=createDrawerLayout");
