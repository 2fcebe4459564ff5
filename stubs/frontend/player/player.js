// Plain stand-in for the View web player front end: the page ViewActivity's WebView loads from
// http://localhost:8082/player (build/android-res.sh packs stubs/frontend as
// assets/view/frontend/<versionId>.zip, which ViewActivity unzips into the player's public folder).
// It plays the front end's part towards the player (com.elrino.view) and draws slides as plain DOM:
//  - a client of SocketServerPlayer (backendSocketBaseUrl, port 8083). Frames are {key, data}, data
//    being the message as a JSON string. It answers Client (with clientIdReusing it asks to keep the
//    id it had) and Information (its screen resolution), answers DataSourceExecution requests, follows
//    Actions and sends key presses as KeyPressed player events;
//  - GET /device/configuration (which starts the player's jobs once player.json is there), then the
//    /player routes with the client id as authorization header: the channel and its zones, and for
//    each zone its current slide (name, ids, and the media its data names, as img/video), the next
//    slide when the slide's time is up, and the unload of the slide it leaves;
//  - POST /player/heartbeat/{channelId} every minute;
//  - the platform's messages for the display (device actions such as Screenshot): every few seconds,
//    with the player's endpoint base (/device/state) and access token (/device/token), it reads
//    GET api/v1.0/Device/Messages of the platform and relays each to the player as MessagePlatform;
//  - player message requests (MessagePlayer, mode Request) it answers with a Result of the same id,
//    holding its screen resolution where that is asked, else nothing.
// A data source's javascriptSource runs as the body of an async function of (parameters, player)
// after its libraries are loaded; what it returns is the data, or the whole result when it holds
// version and data. Errors go to the player's log (POST /log/log).
'use strict';

const PLAYER_MESSAGE_MODE_REQUEST = 0;     // MessagingPlayerMessageMode.Request
const PLAYER_MESSAGE_MODE_EVENT = 1;       // MessagingPlayerMessageMode.Event
const PLAYER_MESSAGE_MODE_RESULT = 2;      // MessagingPlayerMessageMode.Result
const PLAYER_MESSAGE_TYPE_KEY_PRESSED = 0; // MessagingPlayerMessageType.KeyPressed
const PLAYER_MESSAGE_TYPE_RESOLUTION = 13; // MessagingPlayerMessageType.Resolution
const LIBRARY_FILE_TYPE_CSS = 1;           // LibraryFileType.Css
const SLIDE_RESULT_STATES = ['ScheduleEmpty', 'ScreenOff', 'ScheduleOnlyOnlineContent', 'ScheduleOnlyPremiumContent', 'Playing'];
const SLIDE_RESULT_STATE_PLAYING = 4;
const HEARTBEAT_MS = 60 * 1000;
const PLATFORM_MESSAGES_MS = 5 * 1000;
const RETRY_MS = 5 * 1000;
const RECONNECT_MS = 5 * 1000;
const DEFAULT_SLIDE_SECONDS = 10;
const IMAGE = /\.(png|jpe?g|gif|bmp|webp|svg)$/i;
const VIDEO = /\.(mp4|webm|ogv|ogg|mov|m4v)$/i;
const AsyncFunction = (async () => {}).constructor;

const player = {
  configuration: {}, // public/player/configuration.json, written by ConfigurationManager
  apiBase: location.origin,
  versionId: null,
  clientId: null,
  socket: null,
  started: false,
  channel: null,
  zones: [],
  heartbeatTimer: null,
  screenTimer: null,
  libraries: {},
};

const $ = id => document.getElementById(id);
const enc = encodeURIComponent;

function el(tag, attributes, ...children) {
  const element = document.createElement(tag);
  Object.entries(attributes || {}).forEach(([name, value]) => element.setAttribute(name, value));
  element.append(...children);
  return element;
}

function log(level, tag, message) {
  console.log(`${level} [${tag}] ${message}`);
  $('status').textContent = `${level}: ${message}`;
  fetch(player.apiBase + '/log/log', { method: 'POST', body: new URLSearchParams({ tag, message, level }) }).catch(() => {});
}

function notice(text) {
  $('notice').textContent = text;
  $('notice').hidden = false;
  setTimeout(() => { $('notice').hidden = true; }, 3000);
}

function screenResolution() {
  return { width: Math.round(screen.width * devicePixelRatio), height: Math.round(screen.height * devicePixelRatio) };
}

function updateOverlay() {
  const { width, height } = screenResolution();
  $('overlay').textContent = `Client ${player.clientId}\nScreen ${width}x${height}\nFront end ${player.versionId}\n` +
    `Channel ${player.channel ? player.channel.name : '-'}`;
}

async function api(method, path) {
  const headers = player.clientId ? { authorization: player.clientId } : {};
  const response = await fetch(player.apiBase + path, { method, headers, cache: 'no-store' });
  if (!response.ok) throw new Error(`${method} ${path}: HTTP ${response.status}`);
  const text = await response.text();
  return text ? JSON.parse(text) : null;
}

// socket

function connect() {
  const base = player.configuration.backendSocketBaseUrl || `http://${location.hostname}:8083`;
  const socket = new WebSocket(base.replace(/^http/, 'ws').replace(/\/?$/, '/'));
  socket.onopen = () => log('INFO', 'SocketClientPlayer', 'Connected to ' + socket.url);
  socket.onmessage = event => {
    try {
      const frame = JSON.parse(event.data);
      const handler = handlers[frame.key];
      if (handler) handler(frame.data ? JSON.parse(frame.data) : null);
    } catch (error) {
      log('ERROR', 'SocketClientPlayer', 'Handling a socket message failed: ' + error);
    }
  };
  socket.onclose = () => {
    if (player.socket === socket) player.socket = null;
    $('status').textContent = 'Socket closed, reconnecting';
    setTimeout(connect, RECONNECT_MS);
  };
  player.socket = socket;
}

function send(key, message) {
  if (player.socket && player.socket.readyState === WebSocket.OPEN)
    player.socket.send(JSON.stringify({ key, data: JSON.stringify(message) }));
}

const handlers = {
  Client(message) {
    const previous = player.configuration.clientIdReusing ? localStorage.getItem('clientId') : null;
    send('Client', { id: message.id, newId: previous && previous !== message.id ? previous : null });
  },
  Information(message) {
    player.clientId = message.id;
    if (player.configuration.clientIdReusing) localStorage.setItem('clientId', message.id);
    send('Information', Object.assign({ id: message.id }, screenResolution()));
    updateOverlay();
    if (!player.started) {
      player.started = true;
      start();
    }
  },
  DataSourceExecution(message) {
    executeDataSource(message.dataSourceExecutable).then(
      result => send('DataSourceExecution', { id: message.id, result }),
      error => log('ERROR', 'SocketClientPlayer', `Data source execution ${message.id} failed: ${error}`));
  },
  Action(message) {
    const data = message.data || {};
    switch (message.type) {
      case 'ChannelSpecific': loadChannel(`channel/specific/${enc(data.channelId)}`, data.showMessage); break;
      case 'ChannelNext': if (player.channel) loadChannel(`channel/${enc(player.channel.id)}/next`, false); break;
      case 'ChannelPrevious': if (player.channel) loadChannel(`channel/${enc(player.channel.id)}/previous`, false); break;
      case 'ScreenOnOff':
        clearTimeout(player.screenTimer);
        player.screenTimer = setTimeout(() => document.body.classList.toggle('screen-off', !data.on), (data.delay || 0) * 1000);
        break;
      case 'ToggleOverlay': updateOverlay(); $('overlay').hidden = !$('overlay').hidden; break;
      case 'Reboot':
      case 'RebootBecauseOfApplicationUpdate': notice('Restarting'); break;
    }
  },
  MessagePlayer(message) {
    log('INFO', 'SocketClientPlayer', `Player message type ${message.type} (mode ${message.mode})`);
    if (message.mode === PLAYER_MESSAGE_MODE_REQUEST) send('MessagePlayer', {
      id: message.id,
      mode: PLAYER_MESSAGE_MODE_RESULT,
      type: message.type,
      data: message.type === PLAYER_MESSAGE_TYPE_RESOLUTION ? screenResolution() : null,
    });
  },
};

// platform messages, relayed to the player

async function relayPlatformMessages() {
  if (player.socket && player.socket.readyState === WebSocket.OPEN) {
    try {
      const state = await api('GET', '/device/state');
      const token = await api('GET', '/device/token');
      const base = state.endPointBase.replace(/\/?$/, '/');
      const response = await fetch(`${base}api/v1.0/Device/Messages?access_token=${enc(token)}`, { cache: 'no-store' });
      if (!response.ok) throw new Error(`Device/Messages: HTTP ${response.status}`);
      for (const message of await response.json()) {
        log('INFO', 'SocketClientPlayer', `Platform message ${message.key} relayed`);
        send('MessagePlatform', message);
      }
    } catch (error) {
      log('ERROR', 'Frontend', 'Reading the platform messages failed: ' + error);
    }
  }
  setTimeout(relayPlatformMessages, PLATFORM_MESSAGES_MS);
}

document.addEventListener('keydown', event => send('MessagePlayer', {
  id: 'MessagePlayer_' + Date.now(),
  mode: PLAYER_MESSAGE_MODE_EVENT,
  type: PLAYER_MESSAGE_TYPE_KEY_PRESSED,
  data: { key: event.key, keyCode: event.keyCode },
}));

// data sources

function loadLibraryFile(file) {
  if (!player.libraries[file.url]) player.libraries[file.url] = new Promise((resolve, reject) => {
    const css = file.type === LIBRARY_FILE_TYPE_CSS;
    const element = css ? el('link', { rel: 'stylesheet', href: file.url }) : el('script', { src: file.url });
    element.onload = resolve;
    element.onerror = () => reject(new Error('library file ' + file.url + ' did not load'));
    document.head.appendChild(element);
  });
  return player.libraries[file.url];
}

async function executeDataSource(executable) {
  for (const library of executable.libraries || [])
    for (const file of library.files || []) await loadLibraryFile(file);
  const source = new AsyncFunction('parameters', 'player', executable.javascriptSource);
  const value = await source(executable.parameters || {}, executable.player);
  return value && typeof value === 'object' && 'version' in value && 'data' in value ? value : { data: value };
}

// channel, zones and slides

async function start() {
  let configuration = null;
  try {
    configuration = await api('GET', '/device/configuration');
  } catch (error) {
    log('ERROR', 'Frontend', 'Reading the player configuration failed: ' + error);
  }
  if (!configuration) {
    $('channel').textContent = 'View player (stand-in): waiting for the player configuration';
    setTimeout(start, RETRY_MS);
    return;
  }
  loadChannel('channel/initial', false);
}

async function loadChannel(path, showMessage) {
  let channel = null;
  try {
    channel = await api('GET', '/player/' + path);
  } catch (error) {
    log('ERROR', 'Frontend', 'Loading the channel failed: ' + error);
  }
  if (!channel) {
    if (!player.channel) setTimeout(() => loadChannel(path, showMessage), RETRY_MS);
    return;
  }
  player.zones.forEach(view => { clearTimeout(view.timer); unload(view); });
  player.channel = channel;
  $('channel').textContent = `Channel ${channel.name} (${channel.id})`;
  $('channel').dataset.channelId = channel.id;
  player.zones = channel.zones.map(zone => ({ zone, channelId: channel.id, element: el('section', { class: 'zone', 'data-zone-id': zone.id }), slide: null, timer: null }));
  $('zones').replaceChildren(...player.zones.map(view => view.element));
  player.zones.forEach(view => showSlide(view, 'slide/initial'));
  if (showMessage) notice(channel.name);
  updateOverlay();
  heartbeat();
  if (!player.heartbeatTimer) player.heartbeatTimer = setInterval(heartbeat, HEARTBEAT_MS);
}

function heartbeat() {
  if (player.channel && player.clientId)
    api('POST', `/player/heartbeat/${enc(player.channel.id)}`).catch(error => log('ERROR', 'Frontend', 'Heartbeat failed: ' + error));
}

function zonePath(view) {
  return `/player/${enc(view.channelId)}/${enc(view.zone.id)}/`;
}

function unload(view) {
  if (view.slide)
    api('GET', zonePath(view) + `slide/${enc(view.slide.identifier)}/unload`).catch(error => log('ERROR', 'Frontend', 'Slide unload failed: ' + error));
}

async function showSlide(view, path) {
  clearTimeout(view.timer);
  let result = null;
  try {
    result = await api('GET', zonePath(view) + path);
  } catch (error) {
    log('ERROR', 'Frontend', `Loading a slide of zone ${view.zone.name} failed: ${error}`);
  }
  if (!player.zones.includes(view)) return;
  const slide = result && result.state === SLIDE_RESULT_STATE_PLAYING ? result.slide : null;
  if (view.slide && (!slide || slide.identifier !== view.slide.identifier)) unload(view);
  view.slide = slide;
  renderZone(view, result);
  view.timer = slide
    ? setTimeout(() => showSlide(view, `slide/${enc(slide.identifier)}/next`), slideSeconds(slide) * 1000)
    : setTimeout(() => showSlide(view, 'slide/initial'), RETRY_MS);
}

function slideSeconds(slide) {
  const times = (slide.slideExecutable.layers || []).flatMap(layer => layer.widgets || [])
    .map(widget => widget.durationModeFixedTime).filter(time => time > 0);
  return times.length ? Math.max(...times) : DEFAULT_SLIDE_SECONDS;
}

function renderZone(view, result) {
  const { zone, element, slide } = view;
  const state = result ? SLIDE_RESULT_STATES[result.state] : 'no answer';
  element.dataset.state = state;
  element.replaceChildren(el('h2', {}, zone.name + ' ', el('small', {}, zone.id)), el('p', { class: 'state' }, 'State: ' + state));
  if (!slide) return;
  const executable = slide.slideExecutable;
  const media = el('div', { class: 'media' });
  element.append(el('div', { class: 'slide', 'data-slide-id': slide.slideId, 'data-identifier': slide.identifier },
    el('h3', {}, executable.name),
    el('p', {}, `Slide ${slide.slideId}, identifier ${slide.identifier}, playlist ${slide.playlistName} (${slide.playlistId}), index ${slide.index}`),
    media));

  const found = collectMedia(executable, { urls: new Set(), files: new Set() });
  found.urls.forEach(url => media.append(mediaElement(url)));
  found.files.forEach(file => api('GET', `/player/media/endpoint/${enc(file)}`).then(url => {
    if (url && view.slide === slide) media.append(mediaElement(url));
  }, error => log('ERROR', 'Frontend', `Media endpoint of ${file} failed: ${error}`)));
}

function mediaKind(url) {
  const path = url.split(/[?#]/)[0];
  return IMAGE.test(path) ? 'img' : VIDEO.test(path) ? 'video' : null;
}

// media the slide names: URLs of image/video files, and media library items (fileNameWithExtension),
// whose URL the media endpoint route gives
function collectMedia(value, found) {
  if (typeof value === 'string') {
    if (/^(https?:|file:|\/)/.test(value) && mediaKind(value)) found.urls.add(value);
  } else if (Array.isArray(value)) {
    value.forEach(item => collectMedia(item, found));
  } else if (value && typeof value === 'object') {
    if (typeof value.fileNameWithExtension === 'string' && mediaKind(value.fileNameWithExtension)) found.files.add(value.fileNameWithExtension);
    Object.values(value).forEach(item => collectMedia(item, found));
  }
  return found;
}

function mediaElement(url) {
  return mediaKind(url) === 'video'
    ? el('video', { src: url, autoplay: '', muted: '', loop: '', playsinline: '' })
    : el('img', { src: url });
}

(async function init() {
  try {
    const response = await fetch('/player/configuration.json', { cache: 'no-store' });
    if (response.ok) player.configuration = await response.json();
  } catch (error) {
    console.log('No player/configuration.json: ' + error);
  }
  try {
    player.versionId = (await (await fetch('/version.json', { cache: 'no-store' })).json()).versionId;
  } catch (error) {
    console.log('No version.json: ' + error);
  }
  if (player.configuration.backendApiBaseUrl) player.apiBase = player.configuration.backendApiBaseUrl.replace(/\/$/, '');
  connect();
  relayPlatformMessages();
})();
